/*
 * Lists the commands stored in the local xUtils database for the logged-in user, in a pull-down
 * list. Each row shows an icon, a status and a hint chosen by the command's send status. The
 * database is read again when the fragment becomes visible and when the user pulls down to
 * refresh. Both paths run getCommanList, which fills the shared BaseListAdapter, and the adapter
 * calls back into getView here to build each row. The title bar and its right text belong to the
 * host activity and are looked up from it.
 */
package com.talrator.tujun2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.InteruptElectricityWarmActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class CommandListFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<ATParams.Command>,
		PullDownListView.OnRefreshListener {
	DbUtils db = TujunApp.db;

	public TitleBarView mTitleBar;
	public TextView mTvRight;

	String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the "car" argument, so the fragment must be created with an arguments Bundle or
		// getArguments() returns null here.
		imei = getArguments().getString("car");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vView = getLayout(R.layout.command_list_activity);
		ViewUtils.inject(this, vView);// 初始化注解所有控件
		return vView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Calling onHiddenChanged(false) sends the first load through the same path as every later
		// show.
		onHiddenChanged(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			getCommanList();
			mTvRight.setText("");
		}
	}

	private void initView() {
		mTitleBar = (TitleBarView) activity.findViewById(R.id.titlebar);
		mTvRight = (TextView) activity.findViewById(R.id.tv_right);
		// Passing this as the IBaseListAdapter makes the adapter call getView and nextPage on this
		// fragment.
		mAdapter = new BaseListAdapter<>(activity, this, 100000, R.layout.command_item_2, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View convertView, int position, long rowId) {
				ATParams.Command item = (ATParams.Command) adapter.getAdapter().getItem(position);
			}
		});

		// A pull-down triggers onRefresh, which reloads from the database.
		mListView.setonRefreshListener(this);
	}

	BaseListAdapter<ATParams.Command> mAdapter;
	@ViewInject(R.id.list)
	PullDownListView mListView;

	List<ATParams.Command> mCommands;

	private void getCommanList() {
		try {
			// Query the Command table for rows whose userId is the current user, sorted by id with
			// the descending flag set. If findAll throws, onRefreshComplete is skipped and
			// mCommands keeps its previous rows.
			mCommands = db.findAll(Selector.from(ATParams.Command.class).orderBy("id", true).where("userId", "=",
					GlobalParams.instance.user.id));
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// A null or empty result leaves the adapter unchanged, so any rows loaded before stay
			// on screen.
			if (mCommands != null && mCommands.size() > 0) {
				mAdapter.setInitData(mCommands);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListView.getEmptyView() == null) {
			// The empty view is attached only once, on the first load.
			mListView.setEmptyView(findViewById(R.id.no_Data));
		}
	}

	@OnClick(R.id.tv_left)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.rel_interupt_electicty_warm_setting:
			startActivity(InteruptElectricityWarmActivity.class);
			break;
		}
	}

	@Override
	public void nextPage(int start, int size) {
	}

	class ViewHolder {
		ImageView img;
		TextView status;
		TextView time;
		TextView hint;
		TextView num;
		TextView value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ATParams.Command value) {
		// The holder is cached in the row view's tag, so the findViewById lookups run only the
		// first time a row view is built.
		ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
		if (vViewHolder == null) {
			vViewHolder = new ViewHolder();
			vViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			vViewHolder.status = (TextView) convertView.findViewById(R.id.status);
			vViewHolder.num = (TextView) convertView.findViewById(R.id.num);
			vViewHolder.hint = (TextView) convertView.findViewById(R.id.hint);
			// The time view's id is taken from the com.fennovel.map R class, not the tracksolid
			// one.
			vViewHolder.time = (TextView) convertView.findViewById(com.fennovel.map.R.id.time);
			vViewHolder.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(vViewHolder);
		}
		int imgRes, statusRes;
		String hintText;

		// Status 1 means sent and 2 means failed; any other value, such as 0, is shown as still
		// sending. Each hint formats the command's codeName into its text.
		switch (value.sendStatus) {
		case 1:
			imgRes = R.drawable.send_success;
			statusRes = R.string.send_success;
			hintText = getString(R.string.send_success_hint, value.codeName);
			break;
		case 2:
			imgRes = R.drawable.send_fail;
			statusRes = R.string.send_fail;
			hintText = getString(R.string.send_fail_hint, value.codeName);
			break;
		default:
			imgRes = R.drawable.sending;
			statusRes = R.string.sending;
			hintText = getString(R.string.sending_hint, value.codeName);
			break;
		}
		vViewHolder.img.setImageResource(imgRes);
		vViewHolder.status.setText(statusRes);

		vViewHolder.time.setText(value.time);
		vViewHolder.hint.setText(hintText);
		vViewHolder.num.setText(value.num);

		// The raw command text appears only when it is non-null and non-empty; otherwise its view
		// is removed from the layout.
		if (value.cmd != null && value.cmd.length() > 0) {
			vViewHolder.value.setVisibility(View.VISIBLE);
			vViewHolder.value.setText(value.cmd);
		} else {
			vViewHolder.value.setVisibility(View.GONE);

		}
		return convertView;
	}

	@Override
	public void onRefresh() {
		getCommanList();
	}
}
