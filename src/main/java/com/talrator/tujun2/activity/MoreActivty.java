/*
 * Menu screen for one car, opened with the car's IMEI under the key "car" and passing that IMEI on
 * under the same key. initView sets the title and the back text. onClick, bound through xUtils
 * annotations, opens fence settings, the command list, car editing or car finding, and the back
 * button closes the screen.
 */
package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_more_activty)
public class MoreActivty extends BaseActivity {
    public TextView mTvLeft;
    public TitleBarView mTitleBar;
    String imei;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imei = getIntent().getStringExtra("car");
        initView();
    }

    /**
     * The method is bound to these five view ids by the annotation, not by a listener set in code;
     * a case label only fires if its id is also listed here.
     */
    @OnClick({R.id.rel_weilan, R.id.rel_order, R.id.rel_updata_info, R.id.tv_left, R.id.find_car})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_weilan:
                Bundle vBundle = putTitle(getString(R.string.fence_setting));
                vBundle.putString("car", imei);
                startActivity(SetFenceAlertMapActivity.class, vBundle);
                break;
            case R.id.rel_order:
                Bundle vBundle1 = new Bundle();
                vBundle1.putString("car", imei);
                startActivity(OrdrerActivity.class, vBundle1);
                break;
            case R.id.rel_updata_info:
                Bundle vB = putTitle(getString(R.string.edit_car));
                vB.putString("car", imei);
                vB.putInt("type", 1);
                // Started with request code 100 so that a result can come back, with type 1 passed
                // alongside the edit-car title.
                startActivity(AddOrEditCarActivity.class, vB, 100);
                break;
            case R.id.find_car:
                Bundle vBundle2 = putTitle(getString(R.string.find_car));
                vBundle2.putString("car", imei);
                startActivity(FindCarMapActivity.class, vBundle2);
                break;
            case R.id.tv_left:
                doFinish();
                break;
        }
    }

    private void initView() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTvLeft.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText(R.string.more);
        mTvLeft.setText(R.string.back);
    }

}
