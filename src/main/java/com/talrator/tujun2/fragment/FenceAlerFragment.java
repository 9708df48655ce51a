/*
 * Shows a checkbox that turns the geofence alarm on or off for the default car, plus a link to the
 * fence map editor. On start the current status is fetched and applied to the box. While a value
 * is set in code, the change listener is detached so that setting it sends no request. Each change
 * by the user sends 1 or 0, and if the server refuses or the request fails, the box is put back to
 * its previous state.
 */
package com.talrator.tujun2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.SetFenceAlertMapActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.fennovel.tracksolid.R;

public class FenceAlerFragment extends BaseFragment implements View.OnClickListener {

    CheckBox mBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied from a
        // container.
        return inflater.inflate(R.layout.fence_alert, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clears the shared title bar's right side each time this fragment is shown.
            titleBarModle.setRightText(null);
            titleBarModle.setRightBtnImage(-1);
        }
    }

    private void initView() {
        titleBarModle.setRightText(null);
        findViewById(R.id.set_fence_alert).setOnClickListener(this);
        mBox = (CheckBox) findViewById(R.id.set_open_fend);
        mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * The only path from a user's tap to a server update: checked sends 1, unchecked sends 0.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setFenceAlert(isChecked ? 1 : 0);
        }
    };

    private void getData() {
        showProgressDialog(getString(R.string.on_loading));
        String imei = GlobalParams.instance.getDefCarIMEI();
        Request.getGeozoneAlarmStatus(activity, imei, new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<Integer> bean) {
                closeProgressDialog();
                if (bean.code == 0) {
                    // The listener is detached here, otherwise applying the server value would
                    // send it straight back as a change.
                    mBox.setOnCheckedChangeListener(null);
                    // A value other than 1 or 0 leaves the box in its current state.
                    if (bean.data == 1) {
                        mBox.setChecked(true);
                    } else if (bean.data == 0) {
                        mBox.setChecked(false);
                    }
                    mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                } else {
                    toast(bean.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
                toast(R.string.network_error);
            }
        });
    }

    /**
     * No progress dialog is shown for this request. On success only a toast appears, because the
     * box already shows the new state.
     */
    public void setFenceAlert(final int enable) {
        String imei = GlobalParams.instance.getDefCarIMEI();
        Request.enabledGeozone(activity, imei, enable, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
            @Override
            public void onSuccess(ATParams.BaseBean bean) {

                if (bean.code == 0) {
                    toast(R.string.operation_successful);
                } else {
                    toast(bean.msg);
                    mBox.setOnCheckedChangeListener(null);
                    // Undoes the user's change: a refused enable of 1 sets the box back to
                    // unchecked, and a refused 0 sets it back to checked.
                    mBox.setChecked((enable != 1));
                    mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                }

            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mBox.setOnCheckedChangeListener(null);
                mBox.setChecked((enable != 1));
                mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_fence_alert:
                // Opening the map editor needs a selected car; its imei goes in the "car" extra
                // along with the title Bundle.
                if (GlobalParams.instance.car == null) {
                    toast(R.string.please_select_car);
                } else {
                    Bundle vBundle = putTitle(getString(R.string.fence_setting));
                    vBundle.putString("car", GlobalParams.instance.car.imei);
                    startActivity(SetFenceAlertMapActivity.class, vBundle);
                }
                break;
            default:
                break;
        }
    }
}
