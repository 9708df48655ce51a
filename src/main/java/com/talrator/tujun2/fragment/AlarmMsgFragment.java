/*
 * Shows a menu of three alarm categories (OBD, geozone, other), each with a red dot that marks
 * unread alarms. The dots come from the static flags `typeObd`, `typeFence` and `typeOther`
 * through `hashMsg`, which runs when the view is built and whenever the fragment is shown again.
 * An `ALARM_ACTION` broadcast with a "type" extra can also light a dot directly. Tapping a
 * category clears its dot and flag, then opens `AlarmMsgActivity` with "pager" and "id" extras for
 * that category. The broadcast receiver is registered in `initView` and released in `onDestroy`.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.AlarmMsgActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.fennovel.tracksolid.R;

import java.util.List;

public class AlarmMsgFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so these flags outlive any one instance; `hashMsg` reads them and `onClick` clears
     * the one it opens.
     */
    public static boolean typeObd = false;
    public static boolean typeOther = false;
    public static boolean typeFence = false;
    public static boolean typeMsgCenter = false;
    View rootView = null;

    MainActivity mainActivity = null;
    private View mOdbView = null;
    private View mWeiLanView = null;
    private View mOtherView = null;
    private ImageView alarm_obd_red_point;
    private ImageView alarm_weilan_red_point;
    private ImageView alarm_other_red_point;

    private MyReceiver receiver = null;
    public static final String ALARM_CTRL_ACTION = "com.talrator.tujun2.jpush.ALARM_CTRL_ACTION";
    /**
     * Same action string as `AlarmMsgListFragment.ALARM_ACTION`, so a single broadcast reaches
     * both fragments' receivers.
     */
    public static final String ALARM_ACTION = "com.talrator.tujun2.jpush.ALARM_ACTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // `initialTitle` uses `mainActivity`, which `onAttach` sets only for a `MainActivity`
        // host.
        initialTitle();
        super.onActivityCreated(savedInstanceState);
        // `getView()` is non-null here because `onCreateView` has already run.
        initView(getView());
    }

    private void initialTitle() {
        mainActivity.mTitleBar.setVisibility(View.VISIBLE);
        mainActivity.mTitleBar.setTitleText(R.string.alarm_msg_title);
        mainActivity.mTitleBar.setRightText("");
        mainActivity.mTitleBar.setRightTextClickListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On re-show, the shared title bar is reset and the dots are re-synced from the static
        // flags, so a flag changed while hidden takes effect now.
        if (!hidden) {
            initialTitle();
            hashMsg();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_alert_msg, container, false);
        return rootView;
    }

    /**
     * Queries the alarm type list and logs each entry.
     */
    private void getAlarmTypeList() {
        // With network state 0 the request is skipped and only a toast is shown.
        if (NetUtil.getNetworkState(mainActivity) == 0) {
            toast(R.string.network_error);
            return;
        }
        String userId = GlobalParams.instance.user.id;
        String imei = GlobalParams.instance.getDefCarIMEI();

        Request.getAlarmType(mainActivity, userId, imei, new
                ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmType>>>() {

                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {

                    }


                    @Override
                    public void onSuccess(ATParams.BaseBean<List<ATParams.AlarmType>> bean) {
                        // A non-zero code shows the server's message; code 0 logs each returned
                        // alarm type and changes nothing on screen.
                        if (bean.code != 0) {
                            toast(bean.msg);
                        } else {
                            if (bean != null) {
                                if (bean.data != null) {
                                    List<ATParams.AlarmType> alarmTypeList = bean.data;

                                    for (ATParams.AlarmType alarmType : alarmTypeList) {
                                        LogUtil.log("alarmtype", alarmType.toString());

                                    }
                                }
                            }

                        }

                    }
                });
    }


    private void initView(View v) {
        mOdbView = v.findViewById(R.id.alarm_odb_option);
        mWeiLanView = v.findViewById(R.id.alarm_weilan_option);
        mOtherView = v.findViewById(R.id.alarm_other_option);

        alarm_obd_red_point = (ImageView) v.findViewById(R.id.alarm_obd_red_point);
        alarm_weilan_red_point = (ImageView) v.findViewById(R.id.alarm_weilan_red_point);
        alarm_other_red_point = (ImageView) v.findViewById(R.id.alarm_other_red_point);
        // Must follow the three dot lookups above, because `hashMsg` calls `setVisibility` on each
        // of them.
        hashMsg();
        // Paired with `unregisterReceiver` in `onDestroy`.
        registerReceiver();

        mOdbView.setOnClickListener(this);
        mWeiLanView.setOnClickListener(this);
        mOtherView.setOnClickListener(this);
    }

    /**
     * Each flag maps to its dot: true gives `VISIBLE`, false gives `GONE`, so a hidden dot takes
     * no layout space.
     */
    private void hashMsg() {
        if (typeObd) {
            alarm_obd_red_point.setVisibility(View.VISIBLE);
        } else {
            alarm_obd_red_point.setVisibility(View.GONE);
        }
        if (typeFence) {
            alarm_weilan_red_point.setVisibility(View.VISIBLE);
        } else {
            alarm_weilan_red_point.setVisibility(View.GONE);
        }
        if (typeOther) {
            alarm_other_red_point.setVisibility(View.VISIBLE);
        } else {
            alarm_other_red_point.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        unregisterReceiver();
        super.onDestroy();


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is built before the switch, so an id outside the three cases still starts
        // `AlarmMsgActivity`, with no extras.
        Intent mainIntent = new Intent(mainActivity, AlarmMsgActivity.class);
        switch (id) {
            // OBD
            case R.id.alarm_odb_option:
                // Both the dot and its static flag are cleared, so a later `hashMsg` does not
                // bring the dot back.
                alarm_obd_red_point.setVisibility(View.GONE);
                typeObd = false;
                // "pager" picks the list page in `AlarmMsgActivity`; "id" carries the same type
                // string the broadcast uses, here "obd".
                mainIntent.putExtra("pager", AlarmMsgActivity.ALARM_MSG_LIST_OBD);
                mainIntent.putExtra("id", "obd");
                break;
            //围栏
            case R.id.alarm_weilan_option:
                alarm_weilan_red_point.setVisibility(View.GONE);
                typeFence = false;
                mainIntent.putExtra("pager", AlarmMsgActivity.ALARM_MSG_LIST_FENCE);
                mainIntent.putExtra("id", "geozone");
                break;
            //其它
            case R.id.alarm_other_option:
                alarm_other_red_point.setVisibility(View.GONE);
                typeOther = false;
                mainIntent.putExtra("pager", AlarmMsgActivity.ALARM_MSG_LIST_OTHER);
                mainIntent.putExtra("id", "other");
                break;
            default:
                break;
        }

        mainActivity.startActivity(mainIntent);

    }

    private void registerReceiver() {
        IntentFilter filer = new IntentFilter();
        filer.addAction(ALARM_ACTION);
        receiver = new MyReceiver();//广播
        getActivity().registerReceiver(receiver, filer);
    }

    private void unregisterReceiver() {
        // The receiver is null if `initView` never ran, so there is nothing to unregister.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(ALARM_ACTION)) {
                // Only the three strings sent by `onClick` light a dot; other values change
                // nothing. The static flags are not set here, so the next `hashMsg` sets the dots
                // from the flags again.
                String type = intent.getStringExtra("type");

                if (type.equals("obd")) {
                    alarm_obd_red_point.setVisibility(View.VISIBLE);
                } else if (type.equals("geozone")) {
                    alarm_weilan_red_point.setVisibility(View.VISIBLE);
                } else if (type.equals("other")) {
                    alarm_other_red_point.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
