package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams.BaseBean;
import com.talrator.tujun2.action.ATParams.CarBrand;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.PullDownListView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * First level of the car model picker: the brands. A tap opens the brand's series
 * (CarSeriesActivity, type "2"); the chosen "brand series model" comes back as result 100.
 */
@ContentView(R.layout.activity_brand)
public class BrandActivity extends BaseActivity
        implements IBaseListAdapter<CarBrand>, PullDownListView.OnRefreshListener, View.OnClickListener {

    /** Brands are the top of the tree: level "1" under parent "0". */
    static final String BRAND_TYPE = "1";
    static final String BRAND_FID  = "0";

    @ViewInject(R.id.list)
    PullDownListView            mListView;

    BaseListAdapter<CarBrand>   mAdapter;

    CarBrand                    mCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getData();
    }

    private void initView() {
        titleBarModle.setLeftText(R.string.back);
        mAdapter = new BaseListAdapter<CarBrand>(activity, this, 100000, R.layout.car_series_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long identify) {
                mCb = (CarBrand) parent.getItemAtPosition(position);
                // Keeps "imei" and "top_title"; BrandVerifyActivity shows brandName and icon at the end.
                Bundle vB = getIntent().getExtras();
                vB.putString("type", "2");
                vB.putString("fid", mCb.id);
                vB.putString("brandName", mCb.name);
                vB.putString("icon", mCb.ico);
                vB.putString("imei", getIntent().getStringExtra("imei"));
                startActivity(CarSeriesActivity.class, vB, 100);
            }
        });
        mListView.setonRefreshListener(this);
    }

    public void getData() {
        if (!mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }

        Request.getCarBrand(this, BRAND_FID, BRAND_TYPE,
                new ObjectHttpResponseHandler<BaseBean<List<CarBrand>>>() {

            @Override
            public void onSuccess(BaseBean<List<CarBrand>> bean) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                if (bean.code != 0) {
                    toast(bean.msg);
                } else if (bean.data != null && bean.data.size() > 0) {
                    try {
                        mAdapter.setInitData(bean.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The series screen answers "series model" and "seriesId,modelId"; the brand goes in front.
        if (requestCode == 100 && resultCode == 100) {
            data.putExtra("name", mCb.name + " " + data.getStringExtra("name"));
            data.putExtra("id", mCb.id + "," + data.getStringExtra("id"));
            setResult(100, data);
            doFinish();
        }
    }

    @Override
    @OnClick({
            R.id.tv_left
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void nextPage(int currentPage, int totalPageCount) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CarBrand t) {
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(vViewHolder);
        }
        vViewHolder.name.setFocusable(false);
        vViewHolder.name.setText(t.name);
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

    @Override
    public void onRefresh() {
        getData();
    }

}
