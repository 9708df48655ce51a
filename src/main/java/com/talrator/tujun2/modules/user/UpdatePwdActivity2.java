/*
 * Changes the password using the old one. It checks three input fields, encrypts the old and new
 * passwords with a Des instance keyed by Constant.DES_KEY, and sends them through
 * Request.resetOldPwd. The shared response handler reads mNewPwdString, which onClick set. On
 * success it saves that value and restarts the app at LoginActivity.
 */
package com.talrator.tujun2.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrator.tujun2.Des;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.houshijing2.utils.Constant;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_update_pwd2)
public class UpdatePwdActivity2 extends BaseActivity {

	@ViewInject(R.id.old_pwd)
	EditText old_pwd;
	@ViewInject(R.id.new_pwd)
	EditText new_pwd;
	@ViewInject(R.id.new_pwd_again)
	EditText new_pwd_again;
	private String oldPwdStr;
	private String newPwdStr;
	private String mOldPwdString;
	private String mNewPwdString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
	}

	private void initTitleBar() {
		TitleBarView vTitleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
		vTitleBar.setTitleText(R.string.change_password);
		vTitleBar.setLeftText(R.string.back);
		vTitleBar.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdatePwdActivity2.this.finish();
			}
		});
	}

	@OnClick(R.id.btn_next)
	public void onClick(View view) {
		// Captured before validation, so the handler always sees the new password from the most
		// recent click.
		mOldPwdString = old_pwd.getText().toString();
		mNewPwdString = new_pwd.getText().toString();
		// The checks are nested in a fixed order: none empty, then CheckForm.isGreater6, then new
		// equals repeated. Any failed check ends the click without sending a request.
		if (!CheckForm.getInstance().isEmptys(old_pwd, new_pwd, new_pwd_again)) {
			if (CheckForm.getInstance().isGreater6(old_pwd, new_pwd,
					new_pwd_again)) {
				if (CheckForm.getInstance().equality(new_pwd, new_pwd_again)) {
					try {
						Des vDes = new Des(Constant.DES_KEY);
						oldPwdStr = vDes.encrypt(mOldPwdString);
						newPwdStr = vDes.encrypt(mNewPwdString);
						// If encryption throws, the exception is printed and no request is made.
						Request.resetOldPwd(this, oldPwdStr, newPwdStr, handler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A code of 0 means success. The codes 12001 and 12002 map to fixed local strings. Any other
	 * code shows the server's message.
	 */
	private ObjectHttpResponseHandler<ATParams.BaseBean> handler = new ObjectHttpResponseHandler<ATParams.BaseBean>() {
		@Override
		public void onSuccess(ATParams.BaseBean baseBean) {
			if (baseBean.code == 0) {
				toast(R.string.pwd_revision_OK);
				// Stores mNewPwdString, the unencrypted text, not the encrypted newPwdStr that was
				// sent.
				SharedPref.instance.setUserPwd(mNewPwdString);
				Intent logoutIntent = new Intent(UpdatePwdActivity2.this,
						LoginActivity.class);
				// Together these flags clear the existing task, so LoginActivity becomes the only
				// activity and Back cannot return to this screen.
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(logoutIntent);
				UpdatePwdActivity2.this.finish();
			} else if (baseBean.code == 12001) {
				toast(R.string.error_pswd);
				return;
			} else if (baseBean.code == 12002) {
				toast(R.string.operation_failure);
				return;
			} else {
				toast(baseBean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
		}
	};
}
