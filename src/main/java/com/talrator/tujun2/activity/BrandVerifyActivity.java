/*
 * Shows a vehicle's brand, model, series name and brand icon, all taken from intent extras. The
 * send button posts the chosen model id, with the user id and IMEI, through Request.setCarModel.
 * onCreate builds the image options and initializes the shared ImageLoader before initView calls
 * displayImage. A reply with code 0 and data "255" sets result 100 and finishes the screen; every
 * reply then toasts its message.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**车辆验证**/
@ContentView(R.layout.brand_verify_activity)
public class BrandVerifyActivity extends BaseActivity{
	@ViewInject(R.id.img)
	ImageView mImage;
	@ViewInject(R.id.model)
	TextView mModel;
	@ViewInject(R.id.brand)
	TextView mBrand;
	@ViewInject(R.id.chexi)
	TextView mCheXi;
	
	public DisplayImageOptions options;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Comes from the "id" extra; when it is null, submit sends nothing and shows nothing.
     */
    String id;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The brand_default drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.brand_default)
		.showImageForEmptyUri(R.drawable.brand_default)
		.showImageOnFail(R.drawable.brand_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		id = getIntent().getStringExtra("id");
		
		initView();
	}
	
	private void initView(){
		Intent vIntent = getIntent();
		mBrand.setText(vIntent.getStringExtra("brandName"));
		mModel.setText(vIntent.getStringExtra("modelName"));
		
		String icon = vIntent.getStringExtra("icon");
		imageLoader.displayImage(icon, mImage, options);
		
		mCheXi.setText(vIntent.getStringExtra("chexiName"));
		
		titleBarModle.setLeftText(R.string.back);
	}
	
	private void submit(){
		if(id != null){
			showProgressDialog(getString(R.string.operation_sending));
			// The IMEI is read from the intent at send time, and the user id comes from the global
			// user.
			Request.setCarModel(this, GlobalParams.instance.user.id, 
					getIntent().getStringExtra("imei"), id , 
					new ObjectHttpResponseHandler<ATParams.BaseBean<String>>(){

				@Override
				public void onSuccess(
						com.talrator.tujun2.action.ATParams.BaseBean bean) {
					closeProgressDialog();
					// The message toast follows both outcomes, so it still appears after doFinish
					// on success.
					if(bean.code == 0){
						if(bean.data.equals("255")){
							setResult(100);
							doFinish();
						}
					}
					toast(bean.msg);
				}

				@Override
				public void onFailure(int statusCode, String rsp,
						Throwable throwable) {
					closeProgressDialog();
					// A transport failure only closes the dialog and shows the network error text.
					toast(R.string.network_error);
				}
			});
		}
	}
	
	@OnClick({ R.id.tv_left ,R.id.send_btn}) public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn: 
			submit();
			break;
		case R.id.tv_left:
			doFinish();
			break;
		default:
			break;
		}
	}
}
