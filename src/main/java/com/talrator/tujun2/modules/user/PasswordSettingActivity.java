/*
 * Sets a password in one of two modes, chosen by the "reg" extra. During registration it calls
 * setPassword for the phone and then moves on to adding a device. Otherwise it calls resetPassWord
 * with the phone and the verification code, then returns to the login screen with the task
 * cleared. The Finish tap is posted through mHandler to finishButton, which first requires at
 * least 6 characters and two matching entries. Both modes read the extras bundle that onCreate
 * stores in mBundle.
 */
package com.talrator.tujun2.modules.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.device.DeviceAddActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * @description 密码设置界面
 *
 */
@ContentView(R.layout.activity_password_setting)
public class PasswordSettingActivity extends BaseActivity {
    private static final int MSG_FINISH = 256;
    private TitleBarView titleBar;
    private Button finishButton;
    private EditText mPsd;
    private EditText mPsd2;
    /**
     * Extras from the launching intent: "reg" selects the mode, and "phone" and "validCode" feed
     * the requests.
     */
    private Bundle mBundle;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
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
        mBundle = getIntent().getExtras();
        initTitlebar();
        initView();


        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is posted to mHandler, which calls finishButton on a later turn of the
                // main loop.
                mHandler.obtainMessage(MSG_FINISH).sendToTarget();

            }
        });
    }

    private void initTitlebar() {
        titleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
        // The launching intent must carry a "reg" extra, since its value is compared directly. The
        // value "reg" means registration and any other value means a password change.
        if (mBundle.get("reg").equals("reg")) {
            titleBar.setTitleText(getResourcesString(R.string.set_password));
        } else {
            titleBar.setTitleText(getResourcesString(R.string.change_password));
        }
        titleBar.setLeftText(R.string.back);
        titleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 注册时设置密码，否则重置密码
    private void finishButton() {
        // Counts the characters in the first field: "12345" is rejected and "123456" passes.
        if (mPsd.length() < 6) {
            toast(R.string.input_password_morethan_six);
        } else if (!mPsd.getText().toString().equals(mPsd2.getText().toString())) {
            toast(R.string.two_password_different);
        } else {
            final String phone = mBundle.getString("phone");
            // The verification code is used only by the reset request.
            String validCode = mBundle.getString("validCode");
            if (mBundle.get("reg").equals("reg")) {
                showProgressDialog(getResourcesString(R.string.registing));
                Request.setPassword(this, phone, mPsd.getText().toString(), new ObjectHttpResponseHandler<ATParams.BaseBean>() {

                    @Override
                    public void onSuccess(ATParams.BaseBean pBaseBean) {
                        closeProgressDialog();
                        if (pBaseBean.code == 0) {
                            toast(R.string.reg_ok);
                            // Saves an empty user id, the phone as the account and the new
                            // password, so the login form can prefill them.
                            SharedPref.instance.setUserLogin("", phone, mPsd.getText().toString());
                            Bundle vBundle = putTitle(getString(R.string.add_device));
                            // DeviceAddActivity receives the add-device title and type 3.
                            vBundle.putInt("type", 3);
                            startActivity(DeviceAddActivity.class,vBundle);

                        } else {
                            // In both modes, any non-zero code shows the same verification-code
                            // error message.
                            toast(R.string.send_error_identifying_code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {

                        closeProgressDialog();
                        toast(R.string.network_error);
                    }
                });
            } else {
                showProgressDialog(getResourcesString(R.string.password_change_ing));
                Request.resetPassWord(this, phone, mPsd.getText().toString(), validCode, new ObjectHttpResponseHandler<ATParams.BaseBean>() {

                    @Override
                    public void onSuccess(ATParams.BaseBean bean) {
                        closeProgressDialog();
                        if (bean.code == 0) {
                            toast(R.string.pwd_revision_OK);
                            // The new password is stored only when the SharedPref instance exists.
                            if (SharedPref.instance != null) {
                                SharedPref.instance.setUserPwd(mPsd.getText().toString());
                            }
                            Intent logoutIntent = new Intent(PasswordSettingActivity.this,LoginActivity.class);
                            // Clears the whole task, so the user signs in again with the new
                            // password and cannot go Back into the reset screens.
                            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logoutIntent);
                        } else {
                            toast(R.string.send_error_identifying_code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {

                        closeProgressDialog();
                        toast(R.string.network_error);
                    }
                });
            }
        }

    }

    private void initView() {
        finishButton = (Button) findViewById(R.id.btn_finish);
        mPsd = (EditText) findViewById(R.id.edit_register_password);
        mPsd2 = (EditText) findViewById(R.id.edit_identifying_code);
    }

    /**
     * Looks up a string resource by id for the title bar and the progress messages.
     */
    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

}
