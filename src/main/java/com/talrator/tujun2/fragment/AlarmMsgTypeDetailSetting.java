/*
 * Lets the user edit the settings of one alarm type, the type and name that the host
 * SettingsActivity holds in detailAlarmType and detailAlarmName. When the fragment is created or
 * shown again, it fetches that type's rows for the logged-in user's default car and shows them in
 * a list. The title bar's back action returns to fragment 18. Its complete action sends the
 * adapter's combined value to the server, and on a zero result code it also returns to fragment
 * 18. Every request shows a progress dialog, and each branch of the request closes it again.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.SettingsActivity;
import com.talrator.tujun2.adapter.AlarmTypeDetailListAdapter;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.fennovel.tracksolid.R;

import java.util.List;

public class AlarmMsgTypeDetailSetting extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View rootView = null;
	/**
	 * Set only in onAttach when the host is a SettingsActivity; every later step dereferences it,
	 * so any other host ends in a NullPointerException.
	 */
	SettingsActivity alarmActivity = null;
	private AlarmTypeDetailListAdapter mAdapter = null;
	private ListView mListview = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof SettingsActivity){
			alarmActivity = (SettingsActivity) activity;
		}
	};
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// initView runs first because the title bar's complete handler reads mAdapter; getView()
		// returns the root inflated in onCreateView.
		initView(getView());
		initailTitle();
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The complete handler opens the progress dialog before calling this method, so both the
	 * offline branch and the reply branches must close it. A network state of 0 is handled as
	 * offline.
	 */
	private void saveSetting() {
		if (NetUtil.getNetworkState(alarmActivity) == 0) {
			closeProgressDialog();
			toast(R.string.network_error);
		}else {
			String userId = GlobalParams.instance.user.id;
			String imei = GlobalParams.instance.getDefCarIMEI();
			// The adapter turns the edited rows into the single string sent for detailAlarmType.
			String val = mAdapter.getVal();

			Request.alertgetSetting(alarmActivity, userId, imei, alarmActivity.detailAlarmType, val, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {
					closeProgressDialog();
					// Code 0 means saved; any other code shows the server's message and keeps this
					// screen open.
					if (bean.code == 0) {
						toast(R.string.save_successful);
						alarmActivity.showFragment(18);
					} else {
						toast(bean.msg);				
					}		
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					// A transport failure only closes the dialog and leaves the edits in place.
					closeProgressDialog();
				}
			});
		}	
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.alarm_type_detail_setting, container, false);
		return rootView;
	}
	
	private void initView(View rootView) {
		// The activity serves as the adapter's context.
		mAdapter = new AlarmTypeDetailListAdapter(alarmActivity);
		mListview = (ListView) rootView.findViewById(R.id.listview);
		mListview.setAdapter(mAdapter);
		getAlarmTypeDetailList();
	}

	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {		
			initailTitle();
			if (mListview !=null) {
				// Hide and empty the list until fresh rows arrive, so rows from the previously
				// chosen alarm type are neither shown nor saved for this one. If the reply has no
				// data, the list stays hidden and empty.
				mListview.setVisibility(View.GONE);		
				mAdapter.clear();
			}
			// Reloads on every show, because the list fragment may have switched detailAlarmType
			// since this fragment was last visible.
			getAlarmTypeDetailList();	
		}
	}

	private void initailTitle() {
		// 19 is the index the list fragment passes to showFragment to open this screen.
		alarmActivity.currentFrg = 19;
		alarmActivity.mTitleBar.setVisibility(View.VISIBLE);
		alarmActivity.mTitleBar.setLeftText(R.string.back);
		alarmActivity.mTitleBar.setTitleText(alarmActivity.detailAlarmName);
		alarmActivity.mTitleBar.setRightText(R.string.complete);
		alarmActivity.mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alarmActivity.showFragment(18);
			}
		});
		alarmActivity.mTitleBar.setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no rows loaded there is nothing to save, so no dialog opens and no request
				// is sent.
				if (!mAdapter.isListEmpty()) {
					showProgressDialog(getString(R.string.saving_data));
					saveSetting();
				}
			}
		});
	}

	private void getAlarmTypeDetailList() {
		// The dialog opens before the network check, so the offline branch closes it again.
		showProgressDialog(getString(R.string.loading_data));
		if (NetUtil.getNetworkState(alarmActivity) == 0) {
			closeProgressDialog();
			toast(R.string.network_error);
		}else {
			String userId = GlobalParams.instance.user.id;
			String imei = GlobalParams.instance.getDefCarIMEI();

			Request.getAlertSetting(alarmActivity, userId, imei, alarmActivity.detailAlarmType, new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmSettingInfo>>>() {
				@Override
				public void onSuccess(ATParams.BaseBean<List<ATParams.AlarmSettingInfo>> bean) {
					closeProgressDialog();
					if (bean.code == 0) {					
						// Rows replace the list and make it visible only when the reply carries at
						// least one entry. An empty reply leaves the list as onHiddenChanged left
						// it.
						if (bean!=null && bean.data!=null && !bean.data.isEmpty()) {
							mAdapter.setList(bean.data);
							mListview.setVisibility(View.VISIBLE);
						}				
					} else {
						toast(bean.msg);				
					}				
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					closeProgressDialog();
				}
			});
		}	
	} 

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position, long rowId) {
		// The tapped row's id and value are only written to the log.
		ATParams.AlarmSettingInfo model = mAdapter.getItem(position);
		String id = model.id;
		String value = model.value;
		LogUtil.log("statusCode", "value="+value+"id="+id);
	}
}
