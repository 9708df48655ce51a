/*
 * Lists the commands the server offers for one car and opens the send screen for the command the
 * user taps. onCreate reads the IMEI and an isStauts flag, initView builds the adapter and list,
 * and getCommanList fetches the list. Pull-to-refresh calls the same fetch through onRefresh. The
 * adapter calls back into getView here to draw each row. A tap passes the command and the IMEI to
 * InteruptElectricityWarmActivity unless the build flavor and the car's state block it.
 */
package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.BuildConfig;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_ordrer)
public class OrdrerActivity extends BaseActivity
        implements BaseListAdapter.IBaseListAdapter<ATParams.Command>,
        com.talrator.tujun2.view.PullDownListView.OnRefreshListener {
    public TextView mTvLeft;
    public TitleBarView mTitleBar;
    @ViewInject(R.id.list)
    PullDownListView mListView;
    BaseListAdapter<ATParams.Command> mAdapter;
    /**
     * Read from the intent; when it is 0, commands whose isOffLine is "0" are refused. getInt
     * returns 0 when the extra is absent, and MoreActivty passes only "car", so cars opened from
     * there get 0.
     */
    private int mIsStauts;
    /** 车的IMEI */
    String imei;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imei = getIntent().getExtras().getString("car");
        mIsStauts = getIntent().getExtras().getInt("isStauts");
        initView();
        getCommanList();
    }

    private void initView() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTvLeft.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText(R.string.command);
        mTvLeft.setText(R.string.back);
        mAdapter = new BaseListAdapter<ATParams.Command>(this, this, 100000, R.layout.command_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ATParams.Command vCommand = (ATParams.Command) arg0.getAdapter().getItem(arg2);
                // On the "tracksolid" flavor every command opens the send screen. On other flavors
                // a command is refused only when isOffLine is "0" and mIsStauts is 0; for example,
                // isOffLine "0" with mIsStauts 1 still opens.
                if (BuildConfig.FLAVOR.equalsIgnoreCase("tracksolid")) {
                    toInteruptElectricityWarmActivity(vCommand);
                } else if (vCommand.isOffLine.equalsIgnoreCase("0") && mIsStauts == 0) {
                    toast(R.string.no_support_send_command);
                } else {
                    toInteruptElectricityWarmActivity(vCommand);
                }
            }
        });
        mListView.setonRefreshListener(this);
    }

    private void toInteruptElectricityWarmActivity(ATParams.Command pCommand) {
        Bundle vBundle = new Bundle();
        vBundle.putSerializable("command", pCommand);
        // The IMEI is stored with putSerializable, and the send screen reads it with
        // getStringExtra; this works because the value is a String.
        vBundle.putSerializable("car", imei);
        startActivity(InteruptElectricityWarmActivity.class, vBundle);
    }

    private void getCommanList() {
        // The list is hidden only on the first load; during a pull-to-refresh it stays visible so
        // the refresh header remains on screen.
        if (!mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }
        log("GlobalParams.instance.user.id = " + GlobalParams.instance.user.id);
        Request.getCommanList(this, imei, GlobalParams.instance.user.id,
                new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Command>>>() {
                    @Override
                    public void onSuccess(ATParams.BaseBean<List<ATParams.Command>> bean) {
                        // Both callbacks show the list again and end any running refresh, so no
                        // reply leaves the list hidden or stuck refreshing.
                        mListView.setVisibility(View.VISIBLE);
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }
                        if (bean.code == 0) {
                            // A null or empty list leaves the adapter's current rows unchanged
                            // instead of clearing them.
                            if (bean.data != null && bean.data.size() > 0) {
                                try {
                                    mAdapter.setInitData(bean.data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            toast(bean.msg);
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

    @OnClick(R.id.tv_left)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_interupt_electicty_warm_setting:
                startActivity(InteruptElectricityWarmActivity.class);
                break;
            case R.id.tv_left:
                doFinish();
                break;
        }
    }

    class ViewHolder {
        TextView btn;
    }

    @Override
    public void nextPage(int start, int size) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ATParams.Command value) {
        // The ViewHolder in the tag caches the button, so findViewById runs only the first time a
        // row view is used. This relies on the adapter always passing a non-null convertView.
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.btn = (TextView) convertView.findViewById(R.id.btn);
            convertView.setTag(vViewHolder);
        }
        vViewHolder.btn.setText(value.codeName);
        return convertView;
    }

    @Override
    public void onRefresh() {
        getCommanList();
    }
}
