/*
 * Lets a user request a verification code for the phone or email passed in as the "email" extra.
 * Once the server has accepted sending it, the address and the entered code are forwarded to
 * ForgetPasswordConfirmActivity. Clicks post messages to mHandler, which runs getCode or nextTask
 * on the main thread. getCode starts a one-second Timer countdown that keeps btGetCode disabled,
 * and stopTimeTask resets that countdown when the send fails.
 */
package com.talrator.tujun2.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.forget_password_activity)
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button btGetCode;
	private Button btnClearCount;
	private Button btnClearIndentify;
	private EditText etRegisterPhone;
	private EditText etRegisterCode;
	private Button nextButton;
	/**
	 * The Timer runs the countdown on its own thread, and the UI is updated through runOnUiThread.
	 * time holds the seconds remaining and is reset to 60 whenever the countdown ends or is
	 * stopped.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	private int time = 60;
	private static final int MSG_GET_CODE = 0x200;
	private static final int MSG_NEXT_TASK = 0x100;
	/**
	 * Set only after the server reports that the code was sent; nextTask refuses to continue
	 * without it. It does not check what the user typed.
	 */
	private boolean isCorrect = false;
	TitleBarView titleBar;

	@SuppressLint("HandlerLeak") Handler mHandler=new Handler(){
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
		initTitleBar();
		initView();



	}

	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
		titleBar.setLeftText(R.string.back);
		titleBar.setTitleText(R.string.forget_password);
	}


	@SuppressWarnings("deprecation")
	private void initView() {
		etRegisterPhone = (EditText) findViewById(R.id.edit_register_phone);
		etRegisterCode = (EditText) findViewById(R.id.edit_identifying_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		btGetCode = (Button) findViewById(R.id.btn_get_code);

		btnClearCount = (Button) findViewById(R.id.btn_clear_count);
		btnClearIndentify = (Button) findViewById(R.id.btn_clear_indentify);

		etRegisterPhone.setOnClickListener(this);
		etRegisterCode.setOnClickListener(this);

		nextButton.setOnClickListener(this);
		btGetCode.setOnClickListener(this);
		btnClearCount.setOnClickListener(this);
		btnClearIndentify.setOnClickListener(this);
		// Requires an extras bundle; the phone/email field is prefilled with its "email" value.
		String email=getIntent().getExtras().getString("email");
		etRegisterPhone.setText(email);
	}


	@Override
	@OnClick(R.id.tv_left)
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
		case R.id.tv_left:
			doFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the field, disables the button, starts the countdown and sends the code request,
	 * in that order. Empty or badly formatted input stops before anything is disabled.
	 */
	private void getCode(){
		if (etRegisterPhone.getText().toString().equals("")) {
			toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
			return;
		}
		if (!AppUtil.checkEmailAndPhone(etRegisterPhone.getText().toString())) {
			toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_error_format));
			return;
		}
		btGetCode.setEnabled(false);
		// Ticks immediately and then every 1000 ms. The button reads 60, 59, … 1 seconds, and on
		// the 61st tick it is re-enabled and relabeled, and the task is cancelled.
		task = new TimerTask() {
			public void run() {
				activity.runOnUiThread(new Runnable(){
					public void run() {
						if (time > 0) {
							btGetCode.setText(time + getResourcesString(R.string.seconds)); 
						} else {
							btGetCode.setEnabled(true);
							btGetCode.setText(getResourcesString(R.string.get_verification_code));
							task.cancel();
							time = 60;
						}		
						time--;
					}
				});     
			}
		};
		timer.schedule(task, 0, 1000);
		Request.sendEmailOrPhoneVaidCode(this,etRegisterPhone.getText().toString(),new ObjectHttpResponseHandler<ATParams.BaseBean>() {
			@Override
			public void onSuccess(ATParams.BaseBean bean) {
				LogUtil.log(bean.msg);
				if (bean.code == 0) {
				    toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_send_ok_check_msg));
					secondSend=true;
					isCorrect = true;
				}else{
					// A rejected send re-enables the button at once so the user can retry.
					stopTimeTask();
					toast(bean.msg);
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {
				stopTimeTask();
			}
		});

	}

	/**
	 * Checks only that both fields are filled and that a code was sent. The extras this screen
	 * received are passed on with phone and validCode added.
	 */
	private void nextTask(){
		if (etRegisterPhone.getText().toString().equals("")) {
			toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
			return;
		}
		if (etRegisterCode.getText().toString().equals("")) {
			toast(getResourcesString(R.string.verification_code_null));
			return;
		}
		if (!isCorrect){
			toast(getResourcesString(R.string.verification_code_error));
			return;
		}
        Bundle bundle=getIntent().getExtras();
        bundle.putString("phone",etRegisterPhone.getText().toString());
        bundle.putString("validCode",etRegisterCode.getText().toString());
        startActivity(ForgetPasswordConfirmActivity.class,bundle);

	}

	boolean secondSend=false;
	/**
	 * Called from the request callbacks. task is always set by then, because getCode creates it
	 * before sending the request.
	 */
	private void stopTimeTask(){
		time = 60;
		btGetCode.setEnabled(true);
		btGetCode.setText(getResourcesString(R.string.get_verification_code));
		task.cancel();
	}
	public String getResourcesString(int id){
		return activity.getResources().getString(id);
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the countdown's thread ends with the screen
		timer.cancel();
	}

}
