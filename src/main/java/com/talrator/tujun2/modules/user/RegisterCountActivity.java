/*
 * Registers a new account in two steps: requesting a verification code for a phone number or
 * email, then checking that code with the server. Taps on the Get Code button start a TimerTasks
 * countdown and send the request. A server error or a transport failure stops the countdown early.
 * Taps on Next send the account and code to Request.checkVerifyCode. When the response code is 0,
 * they open PasswordSettingActivity with the entered values. The countdown callbacks and the click
 * handler share the button and text field references bound in onCreate.
 */
package com.talrator.tujun2.modules.user;

import android.os.Bundle;
import android.text.InputType;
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
import com.talrator.tujun2.util.TimerTasks;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;

public class RegisterCountActivity extends BaseActivity implements View.OnClickListener {
    Button       nextButton;
    Button       clearCountButton, clearIndentityButton, getCodeButton;
    EditText     countTextView, codeTextView;
    LoginActivity loginActivity = null;
    /**
     * Created in onCreate before any listener is attached, so the click handler and onPause can
     * use it without a null check.
     */
    private TimerTasks mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_count);
        // The three callbacks only toggle and relabel getCodeButton. startTask disables it, each
        // tick shows the remaining count, and both the end tick and stopTask restore the enabled
        // button and its original label.
        mTask = new TimerTasks(this, 60, 1, new TimerTasks.ITimerTask() {
            @Override
            public void stopTask() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getResources().getString(R.string.get_verification_code));
            }

            @Override
            public void startTask() {
                getCodeButton.setEnabled(false);
            }

            @Override
            public void runTask(boolean bEnd, int time) {
                if (bEnd) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getResources().getString(R.string.get_verification_code));
                } else {
                    // For example, a tick with time 42 shows 42 directly followed by the seconds
                    // string, with no separator added here.
                    getCodeButton.setText(time + getResources().getString(R.string.seconds));
                }
            }
        });
        nextButton = (Button) findViewById(R.id.btn_next);
        clearCountButton = (Button) findViewById(R.id.btn_clear_count);
        clearIndentityButton = (Button) findViewById(R.id.btn_clear_indentify);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);

        countTextView = (EditText) findViewById(R.id.edit_register_phone);
        codeTextView = (EditText) findViewById(R.id.edit_identifying_code);
        // Set in code, this replaces any input type the layout gives the code field, so it opens
        // the phone-style keypad.
        codeTextView.setInputType(InputType.TYPE_CLASS_PHONE);

        clearCountButton.setOnClickListener(this);
        clearIndentityButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        initTitleBar();
    }
    private void initTitleBar() {
        TitleBarView vTitleBar = (TitleBarView) findViewById(com.fennovel.map.R.id.title_bar);
        vTitleBar.setTitleText(R.string.regist);
        vTitleBar.setLeftText(R.string.back);
        vTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is stopped on every pause. UpdatePwdActivity stops its countdown only in
        // onDestroy.
        mTask.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Only exactly empty text is rejected here. A value made of spaces passes on to
                // the server.
                if (countTextView.getText().toString().equals("")) {
                    toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
                } else if (codeTextView.getText().toString().equals("")) {
                    toast(R.string.verification_code_null);

                } else {
                    showProgressDialog(getString(R.string.is_being_verified));
                    // The progress dialog is closed in both callbacks. On transport failure
                    // nothing else happens, and the user stays on this screen with no message.
                    Request.checkVerifyCode(this,
                            countTextView.getText().toString(),
                            codeTextView.getText().toString(),
                            new ObjectHttpResponseHandler<ATParams.BaseBean>() {
                                @Override
                                public void onSuccess(ATParams.BaseBean bean) {
                                    closeProgressDialog();
                                    if(bean.code == 0){
                                        Bundle vBundle = new Bundle();
                                        // Both fields are read again when the response arrives,
                                        // not at click time. Any edit made while the request is
                                        // pending is what gets forwarded. The extra "reg" entry is
                                        // added only on this registration path; UpdatePwdActivity
                                        // forwards just phone and validCode.
                                        vBundle.putCharSequence("phone", countTextView.getText().toString());
                                        vBundle.putCharSequence("validCode", codeTextView.getText().toString());
                                        vBundle.putCharSequence("reg", "reg");
                                        startActivity(PasswordSettingActivity.class, vBundle);
                                    }else{
                                        toast(getResources().getString(R.string.registercode_failure));
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                                    closeProgressDialog();
                                }
                            });
                }
                break;

            case R.id.btn_clear_count:
                countTextView.setText("");
                break;

            case R.id.btn_get_code:
                if (countTextView.getText().toString().equals("")) {
                    toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_null));
                } else {
                    //检查
                    if (AppUtil.checkEmailAndPhone(countTextView.getText().toString())) {
                        // The countdown starts before the request goes out, so the button is
                        // disabled at once and cannot send a second request while this one is
                        // pending.
                        mTask.start();
                        Request.getRegisterVerify(this,
                                countTextView.getText().toString(),
                                new ObjectHttpResponseHandler<ATParams.BaseBean>() {
                                    @Override
                                    public void onSuccess(ATParams.BaseBean bean) {
                                        LogUtil.log(bean.msg);
                                        if (bean.code == 0)
                                            toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_send_ok_check_msg));
                                        else {
                                            // A non-zero code ends the countdown early and shows
                                            // the server's own message instead of a local string.
                                            mTask.stop();
                                            toast(bean.msg);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String rsp, Throwable throwable) {
                                        mTask.stop();
                                    }
                                });
                    } else {
                        toast(TujunApp.instance.getString(com.fennovel.user.R.string.phoneOrEamil_error_format));
                    }

                }
                break;

            case R.id.btn_clear_indentify:
                codeTextView.setText("");
                break;

            default:
                break;
        }

    }

    /**
     * The null checks allow this to run even before onCreate has bound the two fields.
     */
    private void clearCountAndPwd() {
        if (countTextView != null)
            countTextView.setText("");

        if (codeTextView != null)
            codeTextView.setText("");
    }

}
