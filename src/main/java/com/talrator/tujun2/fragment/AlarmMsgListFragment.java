/*
 * Shows a paged list of alarm messages fetched from the server for the current user, hosted by
 * either `MainActivity` or `AlarmMsgActivity`. The host decides which title bar is used and
 * whether a back label appears. `getMsgList` requests page `currentPage` of `pageSize` rows. Page
 * 1 replaces the adapter's data and later pages append to it, and `currentPage` advances only
 * after a successful response. Reloads come from pull-down, the title bar's refresh button,
 * re-showing while `isUnreadAlarm` is set, or an `ALARM_ACTION` broadcast while visible. The
 * adapter asks for further pages through `nextPage`, and `getView` binds each row's icon and text.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.AlarmMsgActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.ToastUtil;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;

public class AlarmMsgListFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<ATParams.AlarmInfo>, PullDownListView.OnRefreshListener {
    /**
     * Static; cleared when page 1 loads successfully. While it is true, showing the fragment again
     * triggers a reload.
     */
    public static boolean isUnreadAlarm;
    private View rootView = null;

    private PullDownListView mAlarmListview = null;
    private BaseListAdapter<ATParams.AlarmInfo> mAdapter = null;


    /**
     * True only under a `MainActivity` host, where the back label is not set.
     */
    public boolean isMainActivity;

    TitleBarView mTitleBar;
    private MyReceiver receiver = null;
    public static final String ALARM_ACTION = "com.talrator.tujun2.jpush.ALARM_ACTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            // The title bar is borrowed from the host; under any other host type `mTitleBar` stays
            // null.
            mTitleBar = ((MainActivity) activity).mTitleBar;
            isMainActivity = true;
        } else if (activity instanceof AlarmMsgActivity) {
            mTitleBar = ((AlarmMsgActivity) activity).mTitleBar;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // `initView` builds the adapter and starts the first load before the receiver and title
        // bar are set up.
        initView(getView());
        registerReceiver();
        initialTitlte();
        super.onActivityCreated(savedInstanceState);

    }


    private void initialTitlte() {
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText(getString(R.string.alarm_msg_title));
        mTitleBar.setRightBtnImage(R.drawable.refresh);
        if (!isMainActivity) {
            mTitleBar.setLeftText(R.string.back);
        }

        // The left-text click finishes the host activity; this listener is installed under either
        // host.
        mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onRefresh();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            initialTitlte();
            // Reloads only when `isUnreadAlarm` is set; otherwise the current rows are kept.
            if (isUnreadAlarm) {
                onRefresh();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.alarm_msg_list, container, false);
        return rootView;
    }

    private void initView(View v) {

        mAlarmListview = (PullDownListView) v.findViewById(R.id.alarm_listview);
        tv_none_msg = (TextView) v.findViewById(R.id.tv_none_msg);

        // The adapter is given the page size plus the row and loading-row layouts, and it calls
        // `nextPage` when it needs more rows.
        mAdapter = new BaseListAdapter<ATParams.AlarmInfo>(getActivity(), this, pageSize, R.layout.alarm_msg_list_item, R.layout.list_loading);
        mAlarmListview.setAdapter(mAdapter);
        mAlarmListview.setonRefreshListener(this);
        getMsgList();
    }

    private int pageSize = 10;
    /**
     * 1-based number of the next page to request; reset to 1 by `onRefresh`.
     */
    private int currentPage = 1;
    private TextView tv_none_msg;

    private void getMsgList() {
        if (GlobalParams.instance.user != null) {
            // The blocking dialog appears only for page 1; later pages rely on the adapter's
            // loading row.
            if (currentPage == 1) {
                showProgressDialog(R.string.loading_data, true);
            }
            // Page and size travel as strings; for example, `currentPage` 2 and `pageSize` 10 are
            // sent as "2" and "10".
            Request.getAlarmMsgList(getActivity(), "", GlobalParams.instance.user.id, "", currentPage + "", pageSize + "", new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams
                    .AlarmMsg<ATParams.AlarmInfo>>>() {

                @Override
                public void onSuccess(ATParams.BaseBean<ATParams.AlarmMsg<ATParams.AlarmInfo>> bean) {
                    closeProgressDialog();
                    mAlarmListview.onRefreshComplete();
                    // On a non-zero code, currentPage is unchanged.
                    if (bean.code != 0) {
                        ToastUtil.showToast(TujunApp.instance, RetCode.getCodeMsg(getActivity(), bean.code));
                    } else {
                        if (bean != null && bean.data != null && bean.data.result != null) {
                            tv_none_msg.setVisibility(View.GONE);
                            // A first-page success replaces the adapter's contents, clears the
                            // unread flag, and shows the empty-message text only if nothing came
                            // back.
                            if (currentPage == 1) {
                                isUnreadAlarm = false;
                                try {
                                    mAdapter.setInitData(bean.data.result);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(mAdapter.isEmpty()){
                                    tv_none_msg.setVisibility(View.VISIBLE);
                                }else{
                                    tv_none_msg.setVisibility(View.GONE);
                                }
                            } else {
                                mAdapter.addData(bean.data.result);
                            }
                            // Advances only on success. For example, a refresh loads page 1 and
                            // leaves 2, so the next `nextPage` requests page 2 and then leaves 3.
                            currentPage++;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    closeProgressDialog();
                    // The refresh indicator is completed only if the list is still loading.
                    if (mAlarmListview != null && mAlarmListview.isLoading()) {
                        mAlarmListview.onRefreshComplete();
                    }
                    // After a failure the empty-message text tracks what the adapter already
                    // holds, so rows loaded earlier stay visible.
                    if(mAdapter.isEmpty()){
                        tv_none_msg.setVisibility(View.VISIBLE);
                    }else{
                        tv_none_msg.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Jumps to the top first when there are rows, then restarts paging from page 1.
        if(mAdapter.getCount()>0)
            mAlarmListview.setSelection(0);
        currentPage = 1;
        // Resets the adapter's paging position to match page 1.
        mAdapter.setStartPosition(1);
        getMsgList();

    }

    private void registerReceiver() {
        IntentFilter filer = new IntentFilter();
        filer.addAction(ALARM_ACTION);
        receiver = new MyReceiver();//广播
        getActivity().registerReceiver(receiver, filer);
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }


    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void nextPage(int startPosition, int pageSize) {
        getMsgList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ATParams.AlarmInfo value) {

        // The holder is cached as the row's tag, so each row view looks up its child views only
        // the first time it is bound.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.sos_info_item_left_img);
            holder.msgContent = (TextView) convertView
                    .findViewById(R.id.msg_content);
            holder.sosTime = (TextView) convertView.findViewById(R.id.sos_time);
            convertView.setTag(holder);
        }

        ATParams.AlarmInfo model = (ATParams.AlarmInfo) mAdapter.getItem(position);


        String type = model.alarmType;
        // "other" also gets the OBD icon (below), and so does any unlisted type, so no row keeps
        // the icon of the recycled row.
        if ("obd".equals(type)) {
            holder.img.setImageResource(R.drawable.alarm_obd_icon);
        } else if ("geozone".equals(type)) {
            holder.img.setImageResource(R.drawable.alarm_weilan_icon);
        } else if ("overSpeed".equals(type)) {
            // "overSpeed" is the only type that gets the "other" icon.
            holder.img.setImageResource(R.drawable.alarm_other_icon);
        } else {
            holder.img.setImageResource(R.drawable.alarm_obd_icon);
        }
        if ("other".equals(type)) {
            holder.img.setImageResource(R.drawable.alarm_obd_icon);
        }

        holder.sosTime.setText(model.pushTime);
        // The first slot uses `vehicleNumber` when it is non-empty, otherwise the IMEI. For
        // example, an empty `vehicleNumber` puts the IMEI there. The formatted text is also stored
        // back into `model.content`.
        model.content = getString(R.string.alarm_content, model.vehicleNumber.length() > 0 ? model.vehicleNumber : model.imei, model.statusName, model.pushTime);
        holder.msgContent.setText(model.content);
        return convertView;
    }


    static class ViewHolder {
        ImageView img;
        TextView msgContent;
        TextView sosTime;
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(ALARM_ACTION)) {
                // While the fragment is hidden, broadcasts are ignored and the list is not
                // reloaded.
                if(isVisible()){
                    onRefresh();
                }

            }
        }
    }
}
