/*
 * Runs the first step of changing a password by verification code. When the logged-in user has a
 * phone or email, it prefills that value and locks it. The Get Code button sends a code, and the
 * Next button forwards the account and entered code to PasswordSettingActivity. Button clicks post
 * messages to mHandler, which then calls getCode or nextTask. The isCorrect flag is the only link
 * between those two paths: the send-code response sets it, and nextTask reads it.
 */
package com.talrator.tujun2.modules.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.TimerTasks;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.houshijing2.utils.ToolsUtil;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText etRegisterPhone;
	private EditText etRegisterCode;
	private Button nextButton;
	private Button btGetCode;
	private Button btnClearIndentify;
	private Button btnClearCount;
	private TitleBarView titleBar;
	private TimerTasks mTask;
	/**
	 * Starts false and changes only in the getCode success callback through |=. Once any send
	 * returns code 0, it stays true for the rest of the activity's life. For example, a first send
	 * with code 0 gives true, and a later send with code 5 gives true | false, which is still
	 * true.
	 */
	private boolean isCorrect = false;
	private static final int MSG_NEXT_TASK = 0x100;
	private static final int MSG_GET_CODE = 0x200;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NEXT_TASK:
				nextTask();
				break;
			case MSG_GET_CODE:
				getCode();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTask = new TimerTasks(this, 60, 1, new TimerTasks.ITimerTask() {
			@Override
			public void startTask() {
				btGetCode.setEnabled(false);
			}

			@Override
			public void runTask(boolean bEnd, int time) {
				if (bEnd) {
					btGetCode.setEnabled(true);
					btGetCode.setText(getResources().getString(
							R.string.get_verification_code));
				} else {
					btGetCode.setText(time
							+ getResources().getString(R.string.seconds));
				}
			}

			@Override
			public void stopTask() {
				btGetCode.setEnabled(true);
				btGetCode.setText(getResourcesString(R.string.get_verification_code));
			}
		});
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
		titleBar.setTitleText(getResourcesString(R.string.change_password));
		titleBar.setLeftText(R.string.back);
		titleBar.setLeftTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		etRegisterPhone = (EditText) findViewById(R.id.edit_register_phone);
		etRegisterCode = (EditText) findViewById(R.id.edit_identifying_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		btGetCode = (Button) findViewById(R.id.btn_get_code);
		btnClearCount = (Button) findViewById(R.id.btn_clear_count);
		btnClearIndentify = (Button) findViewById(R.id.btn_clear_indentify);

		// Three cases leave the field empty and editable: a null value, the literal text "null",
		// and an empty string. Any other value is shown, locked, and its clear button hidden, so
		// the user cannot change the account.
		String num = ToolsUtil.getPhoneOrEmail(GlobalParams.instance.user);
		if (num != null && !num.equals("null") && num.length() > 0) {
			etRegisterPhone.setText(num);
			etRegisterPhone.setEnabled(false);
			btnClearCount.setVisibility(View.GONE);
		}
		etRegisterPhone.setOnClickListener(this);
		etRegisterCode.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		btGetCode.setOnClickListener(this);
		btnClearCount.setOnClickListener(this);
		btnClearIndentify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			mHandler.obtainMessage(MSG_NEXT_TASK).sendToTarget();
			break;
		case R.id.btn_clear_count:
			etRegisterPhone.setText("");
			break;
		case R.id.btn_get_code:
			mHandler.obtainMessage(MSG_GET_CODE).sendToTarget();
			break;
		case R.id.btn_clear_indentify:
			etRegisterCode.setText("");
			break;

		default:
			break;
		}
	}

	private void getCode() {
		if (etRegisterPhone.getText().toString().equals("")) {
			toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
		} else {
			// 检查
			if (AppUtil.checkEmailAndPhone(etRegisterPhone.getText().toString())) {
				mTask.start();
				// The countdown starts before the send, which disables the button while the
				// request is pending. A non-zero code or a transport failure stops it early.
				Request.sendEmailOrPhoneVaidCode(this, etRegisterPhone
						.getText().toString(),
						new ObjectHttpResponseHandler<ATParams.BaseBean>() {
							@Override
							public void onSuccess(ATParams.BaseBean bean) {
								LogUtil.log(bean.msg);
								if (bean.code == 0)
									toast(TujunApp.instance
											.getString(com.fennovel.user.R.string.phoneOrEamil_send_ok_check_msg));

								else {
									mTask.stop();

									toast(bean.msg);
								}
								isCorrect |= bean.code == 0;
							}

							@Override
							public void onFailure(int statusCode, String rsp,
									Throwable throwable) {
								mTask.stop();
							}
						});
			} else {
				toast(TujunApp.instance
						.getString(com.fennovel.user.R.string.phoneOrEamil_error_format));
			}

		}
	}

	/**
	 * The checks run in order: empty account, empty code, then isCorrect. The first check that
	 * fails picks the toast.
	 */
	private void nextTask() {
		if (etRegisterPhone.getText().toString().equals("")) {
			toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
		} else if (etRegisterCode.getText().toString().equals("")) {
			toast(R.string.verification_code_null);
		} else if (isCorrect) {
			Bundle vBundle = new Bundle();
			vBundle.putCharSequence("phone", etRegisterPhone.getText()
					.toString());
			vBundle.putCharSequence("validCode", etRegisterCode.getText()
					.toString());
			startActivity(PasswordSettingActivity.class, vBundle);
		} else {
			toast(R.string.verification_code_error);
		}
	}

	/**
	 * Shared by the title bar setup and the stopTask callback.
	 */
	public String getResourcesString(int id) {
		return getResources().getString(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping only here lets the countdown keep running while the activity is paused in the
		// background.
		mTask.stop();
	}

	@SuppressWarnings("unused")
	private void clearEditText() {
		if (etRegisterPhone != null)
			etRegisterPhone.setText("");

		if (etRegisterCode != null)
			etRegisterCode.setText("");
	}

}
