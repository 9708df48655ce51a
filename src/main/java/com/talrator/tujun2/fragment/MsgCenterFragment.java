/*
 * Shows the user's message centre as a pull-down list that is filled one page at a time. Creating
 * the view builds the adapter and asks for page 1. getMsgList sends the request; on success it
 * replaces the list for page 1 or appends later pages, then advances currentPage. A pull-down
 * resets currentPage to 1 through onRefresh, and the adapter calls nextPage for more rows, which
 * fetches whatever page currentPage names. The title bar belongs to the host MainActivity and is
 * set again each time this fragment is shown.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.view.PullDownListView;
import com.fennovel.tracksolid.R;

public class MsgCenterFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<ATParams.MsgRes>, PullDownListView.OnRefreshListener {
    public static final String ALARM_ACTION = "com.talrator.tujun2.jpush.ALARM_ACTION";

    private View rootView = null;
    MainActivity mainActivity = null;
    private PullDownListView mAlarmListview = null;
    private BaseListAdapter mAdapter = null;

    /**
     * Rows asked for in each request; the value is sent as text along with the page number.
     */
    private int pageSize = 10;

    private TextView tv_none_msg;

    /**
     * 1-based number of the next page to fetch. It rises only after a successful answer, so a
     * failed request asks for the same page again.
     */
    private int currentPage = 1;

    private String userId;
    private String imei = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mainActivity stays null under any other host, and the title code and the adapter both
        // use it, so this fragment needs a MainActivity host.
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        initialTitlte();
        super.onActivityCreated(savedInstanceState);
    }

    private void initialTitlte() {
            mainActivity.mTitleBar.setVisibility(View.VISIBLE);
            mainActivity.mTitleBar.setTitleText(R.string.msg_center_title);
            // An empty right text and a null listener leave the shared title bar with no
            // right-hand action, which other screens may have set.
            mainActivity.mTitleBar.setRightText("");
            mainActivity.mTitleBar.setRightTextClickListener(null);//不显示右键
    }

    private void getArgsParams() {
        Bundle bundle = getArguments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Other fragments of the same activity change the shared title bar, so it is set again
        // whenever this one comes back into view.
        if (!hidden)
            initialTitlte();//更换标题
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imei = GlobalParams.instance.getDefCarIMEI();
        rootView = inflater.inflate(R.layout.alarm_msg_list, container, false);
        userId = SharedPref.instance.getUserUserID();
        getArgsParams();
        initView();
        return rootView;
    }

    private void initView() {
        mAlarmListview = (PullDownListView) rootView.findViewById(R.id.alarm_listview);
        tv_none_msg = (TextView) rootView.findViewById(R.id.tv_none_msg);
        // Because this fragment is passed as the adapter's IBaseListAdapter, the adapter calls
        // back into getView for rows and into nextPage for more data.
        mAdapter = new BaseListAdapter<ATParams.MsgRes>(mainActivity,this, 10, R.layout.alarm_msg_list_item, R.layout.list_loading);

        mAlarmListview.setAdapter(mAdapter);
        mAlarmListview.setonRefreshListener(this);

        // The dialog is closed in each of getMsgList's three outcomes: no network, success and
        // failure.
        showProgressDialog(getString(R.string.loading_data));
        getMsgList();
    }


    // 查询消息列表
    private void getMsgList() {
        // Without a network no request is sent and currentPage stays as it is, so the same page is
        // asked for next time; a pull-down ends at once.
        if(!networkstate()){
            closeProgressDialog();
            mAlarmListview.onRefreshComplete();
            return;
        }
        String userId = GlobalParams.instance.user.id;
        String imei = GlobalParams.instance.getDefCarIMEI();
        // The second argument is sent empty, and the page and size go as decimal strings; for
        // example, page 2 of 10 rows is sent as "2" and "10".
        Request.getMessageInfo(mainActivity, userId, "", "" + currentPage, "" + pageSize,
                new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.MsgInfo<ATParams.MsgRes>>>() {

                    @Override
                    public void onSuccess(ATParams.BaseBean<ATParams.MsgInfo<ATParams.MsgRes>> bean) {
                        closeProgressDialog();
                        mAlarmListview.onRefreshComplete();
                        // A nonzero code is a server-side error. Its message is shown, and neither
                        // the list nor currentPage changes.
                        if (bean.code != 0) {
                            toast(bean.msg);
                            return;
                        }
                        if (bean == null || bean.data == null || bean.data.result == null) {
                            return;
                        }
                        tv_none_msg.setVisibility(View.GONE);
                        // Page 1 replaces the rows, which is how a pull-down refresh drops what
                        // was shown. The "no messages" text then follows whether anything came
                        // back.
                        if (currentPage == 1) {
                            try {
                                mAdapter.setInitData(bean.data.result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mAdapter.isEmpty()) {
                                tv_none_msg.setVisibility(View.VISIBLE);
                            } else {
                                tv_none_msg.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages are appended. The empty text was hidden above and stays
                            // hidden.
                            mAdapter.addData(bean.data.result);
                        }
                        // Example: the first load fetches page 1 and leaves currentPage at 2, so
                        // the next nextPage call fetches page 2, and the one after that page 3.
                        currentPage++;


                    }


                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {
                        closeProgressDialog();

                        // The refresh header is closed only while a pull-down is in progress.
                        if (mAlarmListview != null && mAlarmListview.isLoading()) {
                            mAlarmListview.onRefreshComplete();
                        }
                        // On failure the empty text appears only if nothing was loaded before, so
                        // rows already on screen stay.
                        if (mAdapter.isEmpty()) {
                            tv_none_msg.setVisibility(View.VISIBLE);
                        } else {
                            tv_none_msg.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private boolean networkstate() {
        // A network state of 0 is taken to mean no connection; the user is told, and the caller
        // skips the request.
        if (TujunApp.mNetWorkState == 0) {
            toast(R.string.network_error);
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // The adapter's start position goes back to 1 together with currentPage before page 1 is
        // fetched again.
        mAdapter.setStartPosition(1);
        getMsgList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void nextPage(int start, int size) {
        getMsgList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ATParams.MsgRes value) {

        // Each row view keeps its ViewHolder as its tag, so the child views are looked up only the
        // first time that view is used.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.sos_info_item_left_img);

            holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
            holder.sosTime = (TextView) convertView.findViewById(R.id.sos_time);
            convertView.setTag(holder);
        }
        holder.img.setImageResource(R.drawable.msg_center);
        ATParams.MsgRes model = (ATParams.MsgRes) mAdapter.getItem(position);
        String timeStr = model.time;
        // The server time is reparsed from "yyyy-MM-dd HH:mm:ss" and written back as "yyyy-MM-dd
        // HH:mm", which drops the seconds.
        String shortTimeStr = DateUtils.DateStr1ToDateStr2(timeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");

        holder.sosTime.setText(shortTimeStr);

        // A styled text from AppUtil.getColor in blue is shown when one is returned; on null the
        // plain content is used instead.
        SpannableStringBuilder builder = AppUtil.getColor(mainActivity,model.content, R.color.blue);
        if(builder!=null){
            holder.msgContent.setText(builder);
        }else {
            holder.msgContent.setText(model.content);
        }
        return convertView;
    }



    /**
     * Holds one row's cached child views and is stored as that row's tag.
     */
    static class ViewHolder {
        ImageView img;
        TextView msgContent;
        TextView sosTime;
    }

}
