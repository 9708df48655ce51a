/*
 * Displays one device's status, position and times from a Car parsed out of the "car" intent
 * string. initView fills each text view from that object when parsing returned non-null, and it
 * sets the back text on the title bar in either case. getDate fetches the device detail for the
 * global user and the current car's IMEI. On code 0 with data, it overwrites the IMEI and plate
 * number; other codes toast the reply message.
 */
package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**车辆详细信息**/
@ContentView(R.layout.car_details_activity)
public class CarDetailsActivity extends BaseActivity{
	@ViewInject(R.id.imei)
	TextView mImei;
	@ViewInject(R.id.state)
	TextView mState;
	@ViewInject(R.id.name)
	TextView mName;
	@ViewInject(R.id.No)
	TextView mNo;
	@ViewInject(R.id.acc)
	TextView mACC;
	/**
	 * This id comes from the com.fennovel.map R class, not the app's own resources.
	 */
	@ViewInject(com.fennovel.map.R.id.time)
	TextView mTime;
	@ViewInject(R.id.address)
	TextView mAddress;
	@ViewInject(R.id.speed)
	TextView mSpeed;
	@ViewInject(R.id.direction)
	TextView mDirection;
	@ViewInject(R.id.update_time)
	TextView mUpdateTime;
	
	ATParams.Car mCar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String carStr = getIntent().getStringExtra("car");
		mCar = ATParams.Car.getCar(carStr);
		
		initView();
	}
	
	private void getDate(){
		showProgressDialog(getString(R.string.operation_loading));
		Request.getDeviceDetail(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei,
				new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarInfo>>(){

					@Override
					public void onSuccess(ATParams.BaseBean<ATParams.CarInfo> bean) {
						closeProgressDialog();
						if(bean.code == 0){
							ATParams.CarInfo  car = bean.data;
							// Null data on a success code leaves the fields as they were.
							if(car != null){
								mImei.setText(car.imei);
								mNo.setText(car.plateNum);
							}
						}else{
							toast(bean.msg);
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp, Throwable throwable) {
						// A failed request closes the dialog without a toast and leaves the fields
						// unchanged.
						closeProgressDialog();
					}
		});
	}
	
	private void initView(){
		// If the Car is null, the views keep their layout text.
		if(mCar != null){
			mImei.setText(mCar.imei);
			mName.setText(mCar.deviceName);
			mNo.setText(mCar.vechleNumber);
			// A status of 0 means offline and any other value means online; an ACC of 0 likewise
			// means power off, and anything else means power on.
			mState.setText(mCar.isStauts == 0 ?  getString(R.string.status_offline) : getString(R.string.status_online));
			mACC.setText(mCar.ACC == 0 ?  getString(R.string.status_power_off) : getString(R.string.status_power_on));
			mTime.setText(mCar.gpsTime);
			mAddress.setText(mCar.addres);
			// The cast truncates toward zero, so 45.9 is shown as 45.
			int speed = (int) mCar.gpsSpeed;
			// An offline device always shows 0km/h whatever gpsSpeed holds; when online, 45
			// becomes "45" followed by the speed unit string.
			if(mCar.isStauts == 0){
				mSpeed.setText("0km/h");
			}else{
				mSpeed.setText(""+ speed + getText(R.string.track_speed_units));
			}
			mDirection.setText(AppUtil.getDirection(mCar.direction));
			mUpdateTime.setText(mCar.lastTime);
		}
		
		titleBarModle.setLeftText(R.string.back);
	}
	
	@OnClick({ R.id.tv_left ,R.id.share_btn}) public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		default:
			break;
		}
	}
}
