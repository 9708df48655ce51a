/*
 * Lists a car's trip segments and lets the user look up one day. On create it loads the first page
 * of segments for the "car" extra into a paging BaseListAdapter. This activity draws the rows
 * through getView and loads more pages through nextPage and onRefresh. The title bar's right
 * button opens a year, month and day wheel dialog; confirming it queries that single day, replaces
 * the list and fills the summary header. Segments without an address are reverse-geocoded, and
 * each reply redraws the list. Tapping a row opens TrackMapActivity with a copy of that segment.
 */
package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.adapter.TrackHistoryListAdapter;
import com.talrator.tujun2.adapter.TrackWheelViewAdapter;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.util.NetUtil;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

@ContentView(R.layout.activity_track_history)
public class TrackHistoryActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, OnGetAddressCallback,
        BaseListAdapter.IBaseListAdapter<ATParams.Segment>,
        PullDownListView.OnRefreshListener {
    private TitleBarView mTitleBar = null;
    private TextView car_no = null;
    private TextView distance = null;
    private TextView spend = null;
    private TextView oil_use = null;
    private TextView speed = null;
    private TextView none_msg = null;
    View data_layout = null;
    @ViewInject(R.id.list)
    private ListView listview = null;


    //-------------车辆选择------------
    private List<ATParams.Segment> mSegments;
    private ATParams.Car mCar;
    private String car_NUM;//车牌号
    private String car_IME;//车IMEI

    //----------------时间--------------
    private String day;
    /**
     * Never set true here, so confirming the dialog always runs the day query.
     */
    private boolean isHour = false;
    private boolean mIsSelectTime = false;
    /**
     * Both hold a "yyyy-MM-dd" string from getSelectTime. day is sent as both the start and the
     * end of the day query.
     */
    private String selectedTime = null;
    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    private String currentDate;
    //------------------时间选择-----------------------
    private TrackWheelViewAdapter yearAdapter;
    private TrackWheelViewAdapter monthAdapter;
    private TrackWheelViewAdapter dateAdapter;

    /**
     * currentPage counts from 1. nextPage sets it and onRefresh resets it. Both values are sent as
     * strings to the paging request.
     */
    private int pageSize = 10;//每一页获取数据条数
    private int currentPage = 1;//当前获取数据页数

    @ViewInject(R.id.ll_track_history_header)
    private LinearLayout llTrackHistoryHeader;
    @ViewInject(R.id.date)
    private WheelView dateWheel;
    @ViewInject(R.id.year)
    private WheelView yearWheel;
    @ViewInject(R.id.month)
    private WheelView monthWheel;
    @ViewInject(R.id.ll_time_dialog)
    LinearLayout mTimeDialog;
    private TrackHistoryListAdapter mAdapter;
    private BaseListAdapter<ATParams.Segment> mNearestAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "car" string is given to getCar here and sent as the imei in both requests.
        // initView reads mCar's fields at once, so getCar has to return a car.
        mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));
        initView();
        initAnimation();
    }

    private void initView() {
        mAdapter = new TrackHistoryListAdapter(this);
        car_NUM = mCar.vechleNumber;
        car_IME = mCar.imei;
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        data_layout = findViewById(R.id.data_layout);
        car_no = (TextView) findViewById(R.id.car_no);
        distance = (TextView) findViewById(R.id.distance);
        spend = (TextView) findViewById(R.id.spend);
        oil_use = (TextView) findViewById(R.id.oil_use);
        speed = (TextView) findViewById(R.id.speed);
        none_msg = (TextView) findViewById(R.id.none_msg);
        initTitleBar();
        // Passing this as the callback lets the adapter ask this activity for row views (getView)
        // and for further pages (nextPage), pageSize rows at a time.
        mNearestAdapter = new BaseListAdapter<ATParams.Segment>(this, this,
                pageSize, R.layout.track_history_item, R.layout.list_loading);
        listview.setAdapter(mNearestAdapter);
        // The summary header stays hidden until a day query returns segments.
        llTrackHistoryHeader.setVisibility(View.GONE);
        showProgressDialog(getString(R.string.operation_loading));
        // Both callbacks close the progress dialog opened just above.
        getNearestDayList();
        listview.setOnItemClickListener(this);
    }

    /**
     * 请求行车记录数据第一个异步
     */
    private void getNearestDayList() {
        String imei = getIntent().getStringExtra("car");
        Request.segmentPage(this, imei, currentPage + "", pageSize + "", new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.Segments> segmentsBaseBean) {
                closeProgressDialog();
                none_msg.setVisibility(View.GONE);
                data_layout.setVisibility(View.VISIBLE);
                // A success without a data block (no history, or past the last page) is an empty page.
                mSegments = segmentsBaseBean.data != null ? segmentsBaseBean.data.segment : new ArrayList<ATParams.Segment>();
                // Runs before the adapter gets the segments, so every segment without an address
                // already has the MyLatLng that getView falls back on.
                getSegmentAddress();
                // Page 1 replaces the list and decides whether to show the empty message. Later
                // pages only append, so that message is set only on page 1.
                if (currentPage == 1) {
                    if (car_NUM != null && car_NUM.length() > 0) {
                        car_no.setText(car_NUM);
                    } else {
                        car_no.setText(car_IME);
                    }
                    try {
                        mNearestAdapter.setInitData(mSegments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mNearestAdapter.isEmpty()) {
                        none_msg.setVisibility(View.VISIBLE);
                    } else {
                        none_msg.setVisibility(View.GONE);
                    }
                } else {
                    mNearestAdapter.addData(mSegments);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
                data_layout.setVisibility(View.VISIBLE);
                none_msg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 按时间查询行车记录相关信息
     */
    private void getByDayList() {
        // A network state of 0 is treated as offline. The dialog opened by the confirm button is
        // closed here because no request will close it.
        if (NetUtil.getNetworkState(this) == 0) {
            closeProgressDialog();
            toast(R.string.network_error);
        } else {
            String imei = getIntent().getStringExtra("car");
            Request.segmentByTime(this, imei, day, day, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>>() {
                @Override
                public void onSuccess(ATParams.BaseBean<ATParams.Segments> bean) {
                    closeProgressDialog();
                    // The segment list is read only when a data block came back; an empty result
                    // shows the message and hides the list layout.
                    if (bean.data != null && !bean.data.segment.isEmpty()) {
                        none_msg.setVisibility(View.GONE);
                        data_layout.setVisibility(View.VISIBLE);
                        llTrackHistoryHeader.setVisibility(View.VISIBLE);
                        mSegments = bean.data.segment;
                        getSegmentAddress();
                        try {
                            mNearestAdapter.setInitData(mSegments);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The server time is in milliseconds and updateTextView expects seconds,
                        // e.g. 5400000 ms becomes 5400 s.
                        updateTextView(bean.data.distance, bean.data.avgSpeed, bean.data.avgFuel, bean.data.time / 1000L);
                    } else {
                        none_msg.setVisibility(View.VISIBLE);
                        data_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    closeProgressDialog();
                    // As with no records: the list's layout is hidden, and a later answer shows it.
                    none_msg.setVisibility(View.VISIBLE);
                    data_layout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 根据经纬度换算相应的地址
     */
    private void getSegmentAddress() {
        // For each missing start or end address, builds a MyLatLng from the string coordinates and
        // asks Map.getAddress for it. The strings must parse as doubles, or the exception escapes
        // the success callback.
        for (ATParams.Segment vSegment : mSegments) {
            if (vSegment.startAddr == null || vSegment.startAddr.length() == 0) {
                vSegment.startLatLng = new MyLatLng(Double.parseDouble(vSegment.startLat),
                        Double.parseDouble(vSegment.startLng));
                Map.getAddress(this, vSegment.startLatLng, this);
            }

            if (vSegment.endAddr == null || vSegment.endAddr.length() == 0) {
                vSegment.endLatLng = new MyLatLng(Double.parseDouble(vSegment.endLat),
                        Double.parseDouble(vSegment.endLng));
                Map.getAddress(this, vSegment.endLatLng, this);
            }

        }
    }

    /**
     * 行车记录标题栏几个数值的设置
     *
     * @param dist        里程（米）
     * @param aver_speed  平均车速
     * @param aver_oil    平均油耗
     * @param runTime     运行时间（秒）
     */
    private void updateTextView(double dist, double aver_speed, double aver_oil,
                                long runTime) {
        // Distance comes in metres and is shown in kilometres, e.g. 12500 becomes 12.5.
        String distStr = getString(R.string.distance_text, dist / 1000.0);
        String speedStr = getString(R.string.aver_speed_text, aver_speed);
        String oilStr = getString(R.string.aver_oil_text, aver_oil);

        // The seconds are split into hours, minutes and seconds, e.g. 3725 gives 1 h 2 min 5 s.
        int runtime = (int) runTime;
        int hour = runtime / 3600;
        int minute = runtime % 3600 / 60;
        int second = runtime % 60;
        String runTimeStr = getString(R.string.run_time_text, hour, minute,
                second);

        distance.setText(distStr);
        spend.setText(runTimeStr);
        oil_use.setText(oilStr);
        speed.setText(speedStr);
    }

    private void initTitleBar() {
        mTitleBar.setRightText(R.string.time);
        mTitleBar.setLeftText(R.string.back);
        mTitleBar.setTitleText(this.getString(R.string.truck_car_record_list));
        mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are rebuilt each time the dialog opens, so the selection goes back to
                // today.
                initWhellViewAdapter();
                showDialogAnimation();
            }
        });
    }

    // ---------------时间选择------------------------------------
    public void initWhellViewAdapter() {
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        log("AAyear", "" + mCurYear);
        // Calendar.MONTH counts from 0, which matches the month wheel's index: index 0 shows 1.
        mCurMonth = calendar.get(Calendar.MONTH);
        log("AAmonth", "" + mCurMonth);
        mCurDay = calendar.get(Calendar.DATE);
        log("AAday", "" + mCurDay);
        selectedTime = DateUtils.longToDateFormat1(System.currentTimeMillis());

        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dateWheel);
            }
        };
        // The year wheel shows 2010 to 2050 and its index is year minus 2010, e.g. 2015 is index
        // 5. updateDays relies on the same 2010 offset.
        int min_year = 2010;
        int max_year = 2050;
        yearAdapter = new TrackWheelViewAdapter(this, min_year, max_year, 2015);
        yearAdapter.setItemResource(R.layout.wheel_year_layout);
        yearAdapter.setItemTextResource(R.id.year_text);
        yearAdapter.setTypeText("");
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(mCurYear - min_year);
        yearWheel.addChangingListener(changedListener);
        yearWheel.setCyclic(true);

        monthAdapter = new TrackWheelViewAdapter(this, 1, 12, 5);
        monthAdapter.setItemResource(R.layout.wheel_hour_layout);
        monthAdapter.setItemTextResource(R.id.hour_text);
        monthAdapter.setTypeText("");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(mCurMonth);
        monthWheel.addChangingListener(changedListener);
        monthWheel.setCyclic(true);

        // Sizes the day wheel for the chosen month before the day is selected. The day index is
        // the day minus 1.
        updateDays(yearWheel, monthWheel, dateWheel);
        dateWheel.setCurrentItem(mCurDay - 1);
        dateWheel.setCyclic(true);
        dateWheel.addChangingListener(changedListener);

        // Replaces the day adapter that updateDays just set. This one is sized from the current
        // year and the month wheel's selection.
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dateAdapter = new TrackWheelViewAdapter(this, 1, maxDate,
                calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dateAdapter.setItemResource(R.layout.wheel_minute_layout);
        dateAdapter.setItemTextResource(R.id.min_text);
        dateAdapter.setTypeText("");
        dateWheel.setViewAdapter(dateAdapter);
    }

    /**
     * Called on every wheel change. It rebuilds the day wheel for the days in the selected year
     * and month, then clamps the selected day to fit.
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // From the 1st, so that today's 31st does not roll a shorter month into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 年份滚轮从2010年开始，索引需加上起始年份
        calendar.set(Calendar.YEAR, year.getCurrentItem() + 2010);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dateAdapter = new TrackWheelViewAdapter(this, 1, maxDate,
                mCurDay - 1);
        dateAdapter.setItemResource(R.layout.wheel_minute_layout);
        dateAdapter.setItemTextResource(R.id.min_text);
        dateAdapter.setTypeText("");
        day.setViewAdapter(dateAdapter);
        // Clamps the day, e.g. the 31st selected and the month changed to February 2015 gives a
        // maxDate of 28, so index 27.
        int curDay = Math.min(maxDate, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }


    //------------------弹出窗相关----------------------\
    Animation animationIn;
    Animation animationOut;

    public void showDialogAnimation() {
        mTimeDialog.setVisibility(View.VISIBLE);
        // Child 1 of the dialog is the panel that slides. The dialog itself becomes visible at
        // once.
        mTimeDialog.getChildAt(1).startAnimation(animationIn);
    }

    /**
     * ----------------初始化界面动画----------------------
     */
    public void initAnimation() {
        animationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        // The dialog is hidden only when the out animation ends, so the panel can be seen sliding
        // away first.
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTimeDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the time dialog is visible only closes the dialog and consumes the key. Any
        // other key gets the default handling.
        boolean consume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mTimeDialog.getVisibility() == View.VISIBLE) {
            closeTimeDialogAnimation();
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    /**
     * 时间选择弹出窗口的点击事件
     */
    @OnClick({R.id.cancel, R.id.finish, R.id.ll_time_dialog})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                closeTimeDialogAnimation();
                break;
            case R.id.finish:/* 点击确定 */
                // Reads the texts the wheels show, e.g. "2015", "3" and "7" become "2015-03-07".
                String year = yearAdapter.getItemText(yearWheel.getCurrentItem()).toString();
                String date = dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
                String month = monthAdapter.getItemText(monthWheel.getCurrentItem()).toString();
                selectedTime = getSelectTime(year, month, date);
                day = selectedTime;
                if (car_NUM != null && car_NUM.length() > 0) {
                    car_no.setText(car_NUM);
                } else {
                    car_no.setText(car_IME);
                }
                showProgressDialog(getString(R.string.loading_data));
                if (!isHour) {
                    // Turns off the loading row, since the day query returns one unpaged list.
                    mNearestAdapter.setmIsShowLoadView(false);
                    getByDayList();
                }
                // The dialog closes right away; the results arrive later in getByDayList's
                // callback.
                closeTimeDialogAnimation();

                break;
            // Tapping the dim area around the panel also closes the dialog.
            case R.id.ll_time_dialog:
                closeTimeDialogAnimation();
                break;
        }
    }

    private String getSelectTime(String year, String month, String date) {
        // Pads one-digit day and month values with a leading zero so the string always has the
        // form yyyy-MM-dd.
        if (date.length() < 2) {
            date = "0" + date;
        }

        if (month.length() < 2) {
            month = "0" + month;
        }
        return year + "-" + month + "-" + date;
    }

    public void closeTimeDialogAnimation() {
        mTimeDialog.getChildAt(1).startAnimation(animationOut);
    }

    //------------------弹出窗相关---------------------------------


    /**
     * 点击进入回播地图界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle vBundle = putTitle(getString(R.string.truck_car_record_list));
        ATParams.Segment vSegment = (ATParams.Segment) parent.getItemAtPosition(position);
        // The map screen gets its own copy of the segment. If copying throws, the copy is still
        // sent with whatever fields were filled.
        ATParams.Segment vSegmentCopy = new ATParams.Segment();
        try {
            AppUtil.copyProperties(vSegment, vSegmentCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vBundle.putSerializable("Segment", vSegmentCopy);
        vBundle.putString("car", mCar.imei);
        startActivity(TrackMapActivity.class, vBundle);
    }

    @Override
    public void onGetAddress(String address) {
        // Every address reply, for any segment, redraws the whole list.
        mNearestAdapter.notifyDataSetChanged();
    }

    @Override
    public void nextPage(int start, int size) {
        // The adapter's start value is used as the page number for the next request.
        currentPage = start;
        getNearestDayList();
    }

    static class Viewholder {
        TextView start_text_time;
        TextView start_address;
        TextView end_text_time;
        TextView end_address;
        TextView distance_text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        ATParams.Segment value) {
        // The row holder is cached in the view's tag, so findViewById runs only the first time a
        // row view is used.
        Viewholder holder = (Viewholder) convertView.getTag();
        if (holder == null) {
            holder = new Viewholder();
            holder.start_text_time = (TextView) convertView
                    .findViewById(R.id.start_text_time);
            holder.start_address = (TextView) convertView
                    .findViewById(R.id.start_address);
            holder.end_text_time = (TextView) convertView
                    .findViewById(R.id.end_text_time);
            holder.end_address = (TextView) convertView
                    .findViewById(R.id.end_address);
            holder.distance_text = (TextView) convertView
                    .findViewById(R.id.distance_text);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        ATParams.Segment model = (ATParams.Segment) mNearestAdapter.getItem(position);
        String startTime = DateUtils.strToJustNoSecond(model.startTime);
        holder.start_text_time
                .setText(getString(R.string.item_start_time_text,
                        startTime));
        // Prefers the server's address. Otherwise it shows the MyLatLng address, which is empty
        // until its geocoding reply arrives.
        holder.start_address
                .setText(model.startAddr != null && model.startAddr.length() > 0 ?
                        model.startAddr : model.startLatLng.address);

        String endTime = DateUtils.strToJustNoSecond(model.endTime);
        holder.end_text_time
                .setText(getString(R.string.item_end_time_text,
                        endTime));
        holder.end_address
                .setText(model.endAddr != null && model.endAddr.length() > 0 ?
                        model.endAddr : model.endLatLng.address);

        // Metres are shown as kilometres, e.g. 2300 shows as 2.3.
        Float dis = ((float) (model.distance / 1000.0));
        String result = getString(R.string.item_distance_text, dis);
        holder.distance_text.setText(result);
        return convertView;
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and resets the adapter's start position, so the page-1 branch replaces
        // the list and later nextPage calls count from there.
        currentPage = 1;
        mNearestAdapter.setStartPosition(1);
        getNearestDayList();
    }
}
