/*
 * Final step of the password reset. It checks that the new password was entered the same way
 * twice, encrypts it with Des under Constant.DES_KEY, and sends it together with the phone and
 * code from the previous screen's extras. On success the user goes to LoginActivity in a fresh
 * task; on a server error the server's message is shown.
 */
package com.talrator.tujun2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.Des;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.houshijing2.utils.Constant;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.forget_passwrod_confirm_activity)
public class ForgetPasswordConfirmActivity extends BaseActivity {

	private Button finishButton;
	private EditText mPsd;
	private EditText mPsd2;
	private static final int MSG_FINISH = 0x100;

	TitleBarView titleBar;

	@SuppressLint("HandlerLeak") Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FINISH:
				finishButton();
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
		// The finish click goes through mHandler, so finishButton runs as a posted main-thread
		// message.
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(MSG_FINISH).sendToTarget();
			}
		});
	}


	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
		titleBar.setLeftText(R.string.back);
		titleBar.setTitleText(R.string.change_password);
	}

	@OnClick(R.id.tv_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		default:
			break;
		}
	}

	private void finishButton(){
		// Passwords shorter than 6 characters are rejected before the match check; e.g. "abc12" (5
		// characters) stops here.
		if (mPsd.length() < 6) {
			toast(getResourcesString(R.string.input_password_morethan_six));
			return;
		}
		if (!mPsd.getText().toString().equals(mPsd2.getText()
				.toString())) {
			toast(getResourcesString(R.string.two_password_different));
			return;
		}

		// Both extras are put in by ForgetPasswordActivity.nextTask; a missing one is passed on as
		// null.
		String phone=getIntent().getStringExtra("phone");
		String validCode=getIntent().getStringExtra("validCode");
		showProgressDialog(getResourcesString(R.string.password_change_ing));
		// An exception from encryption or from building the request is only printed; no toast is
		// shown.
		try {
			Des mDes = new Des(Constant.DES_KEY);
			String pwd = mDes.encrypt(mPsd.getText().toString());
			Request.resetPassWord2(this, phone,pwd,validCode,new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {			
					closeProgressDialog();

					if (bean.code == 0) {
						toast(getResourcesString(R.string.pwd_revision_OK));
						// 返回登陆首页面
						Intent logoutIntent = new Intent(activity,LoginActivity.class);
						// CLEAR_TASK combined with NEW_TASK removes this screen and the earlier
						// reset screens from the back stack, so Back does not return to them.
						logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(logoutIntent);
					} else {
						toast(bean.msg);
					}
				}
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					closeProgressDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		finishButton = (Button) findViewById(R.id.btn_finish);
		mPsd = (EditText) findViewById(R.id.edit_register_password);
		mPsd2 = (EditText) findViewById(R.id.edit_identifying_code);
	}

	public String getResourcesString(int id){
		return activity.getResources().getString(id);
	}

}
