/*
 * Shows the signed-in user's account and nickname, both read from the global user record, and
 * handles three taps: nickname, change password and log out. A nickname tap is posted through
 * mHandler to changeUserName, which opens an edit dialog and sends the new name to the server. The
 * global record and the label change only when the server answers code 0. Logging out goes through
 * a confirmation dialog whose OK button reports back to this activity's own onClick. That path
 * clears the saved password and the auto-login flag, then restarts the app at the login screen.
 */
package com.talrator.tujun2.modules.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.fragment.AlarmMsgListFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.view.AlertDialog;
import com.talrator.tujun2.view.CustomDialog;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.BuildConfig;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * @description 个人中心-- 账号信息
 */
@ContentView(R.layout.activity_account_info)
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code that mHandler turns into a call to changeUserName.
	 */
	private static final int MSG_CHANGE_USERNAME = 256;

	private Button exitBtn;
	private TextView nikname;
	private TitleBarView titleBar;
	private TextView updateTextView;
	private TextView txAccount;
	/**
	 * Created on the first log-out tap and reused on later taps; its OK button comes back to
	 * onClick as R.id.ok.
	 */
	AlertDialog mAlertDialog;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_CHANGE_USERNAME:
					changeUserName();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitlebar();
		initView();
		setViewClick();
	}

	private void initTitlebar() {
		titleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
		titleBar.setTitleText(getResourcesString(R.string.account_info));
		titleBar.setLeftText(R.string.back);
		titleBar.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("yzy", "onClick: 点击了返回");
				finish();
			}
		});
	}

	private void initView() {
		exitBtn = (Button) findViewById(R.id.btn_account_exit);
		updateTextView = (TextView) findViewById(R.id.tv_account_update_password);
		txAccount = (TextView) findViewById(R.id.text_account);
		nikname = (TextView) findViewById(R.id.text_nickname);
		String userName = GlobalParams.instance.user.name;
		// A null name and an empty name both leave the nickname label blank.
		if (userName != null && userName.length() > 0) {
			nikname.setText(userName);
		} else {
			nikname.setText("");
		}
		txAccount.setText(GlobalParams.instance.user.account);
	}

	private void setViewClick() {
		exitBtn.setOnClickListener(this);
		updateTextView.setOnClickListener(this);
		nikname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_nickname:
				// The nickname label is clickable and opens the rename dialog.
				mHandler.obtainMessage(MSG_CHANGE_USERNAME).sendToTarget();
				break;
			case R.id.tv_account_update_password:
				//修改密码
				if (BuildConfig.FLAVOR.equalsIgnoreCase("tujunindustry")) {
					startActivity(UpdatePwdActivity.class);
				} else {
					startActivity(UpdatePwdActivity2.class);
				}
				break;
			case R.id.btn_account_exit:
				//退出
				if (mAlertDialog == null) {
					// Registers this activity as the OK listener, which is why the OK button's id
					// is handled as a case in this same switch.
					mAlertDialog = new AlertDialog(this).createAlert();
					mAlertDialog.setMsg(getString(R.string.is_exit));
					mAlertDialog.setOkOnClickListener(this);
				}
				mAlertDialog.show();
				break;
			// Reached from the log-out dialog's OK button, not from a view in this layout.
			case R.id.ok:
				mAlertDialog.dismiss();
				if (AlarmMsgListFragment.isUnreadAlarm) {
					AlarmMsgListFragment.isUnreadAlarm = false;
				}
				// Keeps the user id and account so the login form can prefill the account, but
				// saves an empty password; with auto-login also turned off, the next launch stops
				// at the login form.
				SharedPref.instance.setUserLogin(GlobalParams.instance.user.id, GlobalParams.instance.user.account, "");
				SharedPref.instance.setAutologin(false);
				TujunApp.instance.setRuning(false);
				Intent logoutIntent = new Intent(this,LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
				// from the login screen cannot return to this signed-in screen.
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(logoutIntent);
				break;

		}
	}

	private void changeUserName() {
		// The dialog opens prefilled with the nickname exactly as the label currently shows it.
		String name = nikname.getText().toString();
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle( getResourcesString(R.string.modify_name)).setMessage(name)
				.setNegativeButton(getResourcesString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getResourcesString(R.string.determine), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, int which) {
				showProgressDialog(getResourcesString(R.string.changeing));
				EditText et = (EditText)customBuilder.layout.findViewById(R.id.message);
				// The name is trimmed before it is checked and sent, so "  Tom  " is sent as
				// "Tom".
				final String updataName  = et.getText().toString().trim();
				// A name longer than 50 characters after trimming, for example 51, only shows a
				// hint, and the dialog stays open so it can be shortened.
				if (updataName.length() > 50)
                {
                    toast(R.string.notify_to_change_nikname);
                    closeProgressDialog();
                }else if(CheckForm.getInstance().isEmpty(et)){
					closeProgressDialog();
				} else {
					Request.setUserInfo(AccountInfoActivity.this, updataName, null,null, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
						@Override
						public void onSuccess(ATParams.BaseBean bean) {
							closeProgressDialog();
							// Only code 0 updates the global user record and the label; any other
							// code, or a network failure, leaves the old name in place.
							if (bean.code == 0) {
								GlobalParams.instance.user.name = updataName;
								nikname.setText(updataName);
								toast(R.string.revision_OK);
								dialog.dismiss();
							} else {
								toast(R.string.revision_failure_and_error_code);
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp, Throwable throwable) {
							closeProgressDialog();
							dialog.dismiss();
						}
					});
				}
			}
		});
		customBuilder.create().show();
	}

	/**
	 * Looks up a string resource by id for the title bar and the dialog texts.
	 */
	public String getResourcesString(int id) {
		return getResources().getString(id);
	}

}
