/*
 * Shows the alarm types available for the logged-in user's default car and lets the user pick one
 * to configure. The list is loaded from the server when the view is built and again each time the
 * fragment is shown. Before the list reaches the adapter, the entries with id "obd" and
 * "overSpeed" are dropped. Tapping a row stores its id and value in the host SettingsActivity and
 * switches to fragment 19, the detail screen, which reads them. The back action switches to
 * fragment 17.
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
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.SettingsActivity;
import com.talrator.tujun2.adapter.AlarmTypeListAdapter;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.fennovel.tracksolid.R;

import java.util.List;

public class AlarmMsgTypeListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View rootView = null;
	/**
	 * Assigned only when the host is a SettingsActivity; the title, the request and the item click
	 * all dereference it.
	 */
	SettingsActivity alarmActivity = null;
	private AlarmTypeListAdapter mAdapter = null;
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
		initView(getView());
		initialTitle();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			initialTitle();
			// The list is refetched on every show, but no progress dialog is opened here. Only
			// initView opens one, and closeProgressDialog in the callbacks then has nothing
			// showing.
			getAlarmTypeList();
		}
	}
	
	private void initialTitle() {
		alarmActivity.currentFrg = 18;
		alarmActivity.mTitleBar.setVisibility(View.VISIBLE);
		alarmActivity.mTitleBar.setLeftText(R.string.back);
		alarmActivity.mTitleBar.setTitleText(R.string.alarm_type_set_title);
		// The right text and its listener are cleared because the detail screen shares this title
		// bar and installs its own complete handler there.
		alarmActivity.mTitleBar.setRightText("");
		alarmActivity.mTitleBar.setRightTextClickListener(null);
		alarmActivity.mTitleBar.setLeftTextClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				alarmActivity.showFragment(17);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.alarm_receive_msg_type_setting, container, false);
		return rootView;
	}
	
	private void initView(View rootView) {
		mAdapter = new AlarmTypeListAdapter(alarmActivity);
		mListview = (ListView) rootView.findViewById(R.id.listview);
		// This fragment handles its own row taps.
		mListview.setOnItemClickListener(this);
		mListview.setAdapter(mAdapter);
		showProgressDialog(getString(R.string.loading_data));
		getAlarmTypeList();
	}

	@Override
	public void onClick(View view) {
	}
	
	private void getAlarmTypeList() {
		// The network check uses the application instance as its context, not the activity.
		if (NetUtil.getNetworkState(TujunApp.instance) == 0) {
			closeProgressDialog();
			toast(R.string.network_error);
		}else {
			String userId = GlobalParams.instance.user.id;
			String imei = GlobalParams.instance.getDefCarIMEI();
			Request.getAlarmType(alarmActivity, userId, imei, new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmType>>>() {
				@Override
				public void onSuccess(ATParams.BaseBean<List<ATParams.AlarmType>> bean) {
					closeProgressDialog();
					if (bean.code == 0) {					
						if (bean!=null && bean.data!=null) {
							// Removing inside a for-each is followed at once by break, so the
							// iterator is never advanced after the change and no
							// ConcurrentModificationException occurs. Only the first matching
							// entry is removed. For example, ids [obd, sos, overSpeed] become
							// [sos].
							for(ATParams.AlarmType vAlarmType : bean.data) {
								if(vAlarmType.id.equals("obd")) {
									bean.data.remove(vAlarmType);
									break;
								}
							}
							for(ATParams.AlarmType vAlarmType : bean.data) {
								if(vAlarmType.id.equals("overSpeed")) {
									bean.data.remove(vAlarmType);
									break;
								}
							}
							// Set even when both removals leave the list empty.
							mAdapter.setList(bean.data);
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
		ATParams.AlarmType model = mAdapter.getItem(position);
		String id = model.id;
		String value = model.value;
		// Both values must be stored before showFragment(19), because the detail screen reads them
		// while setting its title and requesting its rows.
		alarmActivity.detailAlarmType = id;
		alarmActivity.detailAlarmName = value;
		LogUtil.log("statusCode", "value="+value+"id="+id);
		alarmActivity.showFragment(19);
	}
}
