/*
 * Hosts the alarm-message screens as fragments of one activity and picks the first screen from the
 * "pager" extra. onCreate registers the six FrgItem entries (indexes 14 to 19) before
 * getIntentParams, which calls showFragment with those same indexes, and then binds the title bar.
 * addFragment builds the fragment for an item index, gives it the pager and alarm type in a
 * Bundle, and adds it under fragmentRoot with the item name as both tag and back-stack name.
 * onKeyDown uses currentPager and currentFrg to finish or to step back from 19 to 18 to 17.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.talrator.tujun2.fragment.AlarmMsgListFragment;
import com.talrator.tujun2.fragment.AlarmMsgTypeDetailSetting;
import com.talrator.tujun2.fragment.AlarmMsgTypeListFragment;
import com.talrator.tujun2.fragment.AlarmSettingFragment;
import com.talrator.tujun2.modle.FrgItem;
import com.talrator.tujun2.modle.TitleBarFragmentActivity;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;

public class AlarmMsgActivity extends TitleBarFragmentActivity {
	/**
	 * Pager values 1 to 4 come from the "pager" extra; getIntentParams maps them in order to
	 * fragment indexes 14 to 17, and addFragment passes the same value back in each fragment's
	 * arguments.
	 */
	public static final int ALARM_MSG_LIST_OBD = 1 ; 
	public static final int ALARM_MSG_LIST_FENCE = 2 ;
	public static final int ALARM_MSG_LIST_OTHER = 3 ;
	public static final int ALARM_MSG_LIST_SETTING = 4 ;
	public static final int ALARM_MSG_TYPE_TO_RECEIVE = 5;
	public static final int ALARM_TYPE_DETAIL_SETTING = 6;
	public static final String PAGER = "pager";
	public static final String USERID = "userId";
	public static final String  ODB_TYPE_ID = "obd";
	public static final String FENCE_TYPE_ID = "geozone";
	public static final String  OTHER_TYPE_ID = "other";
	public static final String ALARM_TYPE = "id" ;
	/**
	 * Index 18 and index 19 have no pager constant, so the intent extra never selects them
	 * directly.
	 */
	public static FrgItem[] items = { 
		new FrgItem(14, "alarm_odb"),
		new FrgItem(15, "alarm_welan"), 
		new FrgItem(16, "alarm_other"), 
		new FrgItem(17, "alarm_setting"),
		new FrgItem(18, "alarm_msg_type_receive"),
		new FrgItem(19, "alarm_type_detail") };
	
	/**
	 * Compared with 17, 18 and 19 in onKeyDown; this class only gives it the starting value -1.
	 */
	public int currentFrg = -1;
	public int currentPager = -1;
	public String alarmType;
	public TitleBarView mTitleBar;
	
	/**
	 * Read by case 19 of addFragment, so they must be set before that fragment is built, or its
	 * "type" and "name" arguments are null.
	 */
	public String detailAlarmType;
	public String detailAlarmName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.log("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		// Registration comes before getIntentParams because that method already calls showFragment
		// with these indexes.
		for (FrgItem item : items) {
			addFragData(item.index, item.name);
		}
		getIntentParams();
		initView();
	}
	
	/**从上个activity获取具体的参数*/
	private void getIntentParams() {
		LogUtil.log("getIntentParams");
		Intent intent =  getIntent();
		// A missing extra gives -1, which matches no branch, so no fragment is shown; alarmType
		// may likewise be null and is passed on unchanged.
		this.currentPager = intent.getIntExtra("pager", -1);
		this.alarmType = intent.getStringExtra(ALARM_TYPE);
		if(this.currentPager == ALARM_MSG_LIST_OBD){
			showFragment(14);
		}else if(this.currentPager == ALARM_MSG_LIST_FENCE){
			showFragment(15);
		}else if(this.currentPager == ALARM_MSG_LIST_OTHER){
			showFragment(16);
		}else if(this.currentPager == ALARM_MSG_LIST_SETTING){
			showFragment(17);
		}
	}
	
	@Override
	public void getPreFragment() {
	}
	
	private void initView() {
		mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
	}


	@Override
	protected void addFragment(FrgItem frag) {
		// Each case creates a new fragment instance; an index outside 14 to 19 matches no case, so
		// an empty transaction is committed.
		FragmentTransaction ft = getFmgr().beginTransaction();
		switch (frag.index) {
		case 14:
			AlarmMsgListFragment alarmList = new AlarmMsgListFragment();
			// The three list cases differ only in the pager value 1, 2 or 3 they pass along with
			// the alarm type.
			Bundle bundle = new Bundle();
			bundle.putInt(PAGER, ALARM_MSG_LIST_OBD);
			bundle.putString(ALARM_TYPE ,this.alarmType);
			alarmList.setArguments(bundle);
			ft.add(R.id.fragmentRoot, alarmList, frag.name);
			ft.addToBackStack(frag.name);
			break;
		case 15:
			// 电子围栏消息
			AlarmMsgListFragment alarmList1 = new AlarmMsgListFragment();
			Bundle b = new Bundle();
			b.putInt(PAGER, ALARM_MSG_LIST_FENCE);
			b.putString(ALARM_TYPE, this.alarmType);
			alarmList1.setArguments(b);
			ft.add(R.id.fragmentRoot, alarmList1, frag.name);
			ft.addToBackStack(frag.name);
			break;
		case 16:
			AlarmMsgListFragment alarmList2 = new AlarmMsgListFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString(ALARM_TYPE, this.alarmType);
			bundle1.putInt(PAGER, ALARM_MSG_LIST_OTHER);
			alarmList2.setArguments(bundle1);
			ft.add(R.id.fragmentRoot, alarmList2, frag.name);
			ft.addToBackStack(frag.name);
			break;
		case 17:
			AlarmSettingFragment alarmSetting = new AlarmSettingFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putInt(PAGER, ALARM_MSG_LIST_SETTING);
			alarmSetting.setArguments(bundle2);
			ft.add(R.id.fragmentRoot, alarmSetting, frag.name);
			ft.addToBackStack(frag.name);
			break;
		case 18:
			AlarmMsgTypeListFragment alarmReceive = new AlarmMsgTypeListFragment();
			ft.add(R.id.fragmentRoot, alarmReceive, frag.name);
			ft.addToBackStack(frag.name);
			break;
		case 19:
			AlarmMsgTypeDetailSetting detailSetting = new AlarmMsgTypeDetailSetting();
			Bundle bundler = new Bundle();
			bundler.putString("type", detailAlarmType);
			bundler.putString("name", detailAlarmName);
			detailSetting.setArguments(bundler);
			ft.add(R.id.fragmentRoot, detailSetting, frag.name);
			ft.addToBackStack(frag.name);
			break;
		}
		ft.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from 19 shows 18, back from 18 shows 17, and back from 17 finishes; super.onKeyDown
		// still runs after every branch, and any other currentFrg without a list pager gets only
		// that default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The lists of pagers 1 to 3 set no currentFrg; their pager tells them apart.
			if (currentPager == ALARM_MSG_LIST_OBD || currentPager == ALARM_MSG_LIST_FENCE || currentPager == ALARM_MSG_LIST_OTHER || currentFrg == 17) {
				finish();
			}else if(currentFrg == 18){
				showFragment(17);
			}else if(currentFrg == 19){
				showFragment(18);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
