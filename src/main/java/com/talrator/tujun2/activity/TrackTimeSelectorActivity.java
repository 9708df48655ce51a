/*
 * Lets the user pick the day whose track history to open, either from a preset list or from year,
 * month and day wheels. selectedTime holds the chosen day. It is set by a list tap, by opening the
 * wheels (which resets it to today), or by the wheels' Finish button. Any wheel change calls
 * updateDays, which resizes the day wheel to the chosen month. The title's right text sends
 * selectedTime, isHourSelected and the incoming "car" extra to TrackHistoryActivity.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.adapter.TrackSelectDateAdapter;
import com.talrator.tujun2.adapter.TrackWheelViewAdapter;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

@ContentView(R.layout.activity_track_time_selector)
public class TrackTimeSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tapping this container opens the wheel picker.
	 */
	private FrameLayout define_container;
	private TitleBarView mTitleBar = null;
	private TrackSelectDateAdapter mAdapter = null;
	private ListView listView = null;
	private View date_picker = null;
	ImageView define_container_img;
	TextView define_label;
	TextView cancel;
	TextView finish;

	/**
	 * Stays null until a list item is tapped or the picker is opened.
	 */
	private String selectedTime = null;
	/**
	 * Only ever assigned false here, so "isHour" is sent as false.
	 */
	private boolean isHourSelected = false;
	private WheelView monthWheel;
	private WheelView dateWheel;
	private WheelView yearWheel;

	private TrackWheelViewAdapter yearAdapter;
	private TrackWheelViewAdapter monthAdapter;
	private TrackWheelViewAdapter dateAdapter;

	private String currentDate;
	//当前年月日
	private int mCurYear;
	private int mCurMonth;
	private int mCurDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void buildData(){
	}

	private void initView() {
		mAdapter = new TrackSelectDateAdapter(this);
		
		define_container = (FrameLayout) findViewById(R.id.define_container);
		define_container_img = (ImageView) findViewById(R.id.define_container_img);
		mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		date_picker = findViewById(R.id.date_picker);
		define_label = (TextView) findViewById(R.id.define_label);
		cancel = (TextView) findViewById(R.id.cancel);
		finish = (TextView) findViewById(R.id.finish);
		long millis = System.currentTimeMillis();
		// The label starts out showing today in DateUtils' second format.
		currentDate = DateUtils.longToDateFormat2(millis);

		define_label.setText(currentDate);
		
		listView = (ListView) findViewById(R.id.optionlist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		define_container.setOnClickListener(this);

		cancel.setOnClickListener(this);
		finish.setOnClickListener(this);

		initTitleBar();
	}

	/**
	 * 初始化滚动布局
	 */
	private void initAdapter(){
		monthWheel = (WheelView) findViewById(R.id.month);
		dateWheel = (WheelView) findViewById(R.id.date);
		yearWheel = (WheelView) findViewById(R.id.year);
		Calendar cal = Calendar.getInstance();
		mCurYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so it is directly the month wheel's index: March is 2,
		// which shows as "3".
		mCurMonth = cal.get(Calendar.MONTH);
		mCurDay = cal.get(Calendar.DAY_OF_MONTH);
		// Opening the picker resets the choice to today, so confirming without pressing Finish
		// sends today.
		selectedTime = DateUtils.longToDateFormat1(System.currentTimeMillis());
		log("AAAAA", "selectedTime++++++"+selectedTime);
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Any year, month or day change re-runs updateDays so the day wheel matches the
				// chosen month.
				updateDays(yearWheel,monthWheel, dateWheel);
			}
		};

		// The years run from 2000 to this one, so the wheel index is the offset from 2000.
		yearAdapter = new TrackWheelViewAdapter(this,2000, mCurYear,2004);
		yearAdapter.setItemResource(R.layout.wheel_year_layout);
		yearAdapter.setItemTextResource(R.id.year_text);
		yearAdapter.setTypeText("");
		yearWheel.setViewAdapter(yearAdapter);
		// For 2024 the index is 24.
		yearWheel.setCurrentItem(mCurYear - 2000);
		yearWheel.addChangingListener(wheelListener);
		yearWheel.setCyclic(true);
		//绑定月份
		monthAdapter = new TrackWheelViewAdapter(this, 1, 12, 5);
		monthAdapter.setItemResource(R.layout.wheel_hour_layout);
		monthAdapter.setItemTextResource(R.id.hour_text);
		monthAdapter.setTypeText("");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(mCurMonth);
		monthWheel.addChangingListener(wheelListener);
		monthWheel.setCyclic(true);
		//绑定日期
		updateDays(yearWheel,monthWheel, dateWheel);
		dateWheel.setCurrentItem(mCurDay-1);
		updateDays(yearWheel,monthWheel, dateWheel);
		dateWheel.setCyclic(true);
		dateWheel.addChangingListener(wheelListener);
		monthWheel.setViewAdapter(monthAdapter);
		// The final day adapter is sized from today's calendar with the month wheel's index, and
		// it replaces the one updateDays installed. Later wheel changes replace it again.
		cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		dateAdapter = new TrackWheelViewAdapter(this, 1, maxDays,
				cal.get(Calendar.DAY_OF_MONTH) - 1);
		dateAdapter.setItemResource(R.layout.wheel_minute_layout);
		dateAdapter.setItemTextResource(R.id.min_text);
		dateAdapter.setTypeText("");
		dateWheel.setViewAdapter(dateAdapter);
	}

	/**
	 * update days
	 */
	private void updateDays(WheelView year, WheelView month, WheelView date) {
		Calendar cal = Calendar.getInstance();
		// From the 1st of the chosen year and month, so that today's 31st does not roll a shorter
		// month into the next one.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year.getCurrentItem() + 2000);
		cal.set(Calendar.MONTH, month.getCurrentItem());
		// February 2024 gives 29, and April gives 30.
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		dateAdapter = new TrackWheelViewAdapter(this, 1, maxDays,
				mCurDay - 1);
		dateAdapter.setItemResource(R.layout.wheel_minute_layout);
		dateAdapter.setItemTextResource(R.id.min_text);
		dateAdapter.setTypeText("");
		date.setViewAdapter(dateAdapter);
		// Keeps the chosen day in range: day 31 selected while switching to April becomes index
		// 29, which is day 30.
		int curDay = Math.min(maxDays, date.getCurrentItem() + 1);
		date.setCurrentItem(curDay - 1, true);
	}

	private void initTitleBar() {
		mTitleBar.setLeftText(R.string.cancel);
		mTitleBar.setRightText(R.string.determine);
		mTitleBar.setTitleText(R.string.please_select_time);
		mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen stays open under TrackHistoryActivity, and the "car" extra is
				// forwarded unchanged.
				Intent i = new Intent(TrackTimeSelectorActivity.this,TrackHistoryActivity.class);
				i.putExtra("day",selectedTime);
				i.putExtra("isHour",isHourSelected);
				i.putExtra("car",getIntent().getStringExtra("car"));
				startActivity(i);

			}
		});

	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// The sender is matched by view identity.
		if (define_container == v) {
			define_label.setVisibility(View.GONE);
			date_picker.setVisibility(View.VISIBLE);
			define_container_img.setVisibility(View.GONE);
			finish.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			// Opening the picker calls cancelList on the preset list adapter and rebuilds every
			// wheel, which resets them to today.
			mAdapter.cancelList();
			initAdapter();
		} else if(finish == v){
			define_container.setEnabled(true);
			date_picker.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);

			// The wheels' displayed texts are read back, for example "2024", "3" and "5".
			String year = yearAdapter.getItemText(yearWheel.getCurrentItem()).toString();
			String date =  dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
			String month = monthAdapter.getItemText(monthWheel.getCurrentItem()).toString();
			// Those give the label "2024/3/5" and a selectedTime of "2024-03-05".
			String textLabel = getShowText(year,month,date);
			selectedTime = getSelectTime(year,month,date);
			log("BBBBBB","selectedTime++++++"+selectedTime);
			define_label.setText(textLabel);
			define_label.setVisibility(View.VISIBLE);
			define_container_img.setVisibility(View.VISIBLE);
		}else if(cancel == v){
			// Cancel keeps the selectedTime set when the picker opened and leaves the container
			// image hidden.
			define_container.setEnabled(true);
			date_picker.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			define_label.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 拼接显示时间
	 */
	private String getShowText(String year,String month, String date){
		Calendar c= Calendar.getInstance();
		return year+"/"+ month +"/"+date;
	}

	/**
	 * 拼接时间格式
	 */
	private String getSelectTime(String year,String month, String date){
		// Single-digit parts get a leading zero, so "5" becomes "05".
		if (date.length()<2){
			date = "0" + date;
		}
		if (month.length()<2){
			month = "0"+month;
		}
		return year + "-" + month + "-" + date;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setItemStatus(position);
		date_picker.setVisibility(View.GONE);
		define_container_img.setVisibility(View.GONE);
		finish.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		define_label.setVisibility(View.VISIBLE);
		long todayMills = System.currentTimeMillis();

		// Any list choice switches back to whole-day mode.
		isHourSelected = false;
		// Positions 0, 1 and 2 pick today, yesterday and the day before. Any other position leaves
		// selectedTime as it was.
		if(position == 0){
			selectedTime = DateUtils.longToDateFormat1(todayMills);
		}else if(position ==1){
			// One calendar day back, not 24 hours, so a daylight saving change keeps the date right.
			Calendar yest = Calendar.getInstance();
			yest.add(Calendar.DATE, -1);
			long yestMills = yest.getTimeInMillis();
			selectedTime = DateUtils.longToDateFormat1(yestMills);
		}else if(position ==2){
			// Two calendar days back, as above.
			Calendar beforeYest = Calendar.getInstance();
			beforeYest.add(Calendar.DATE, -2);
			long beforeYestMills = beforeYest.getTimeInMillis();
			selectedTime = DateUtils.longToDateFormat1(beforeYestMills);
		}
		
	}
}
