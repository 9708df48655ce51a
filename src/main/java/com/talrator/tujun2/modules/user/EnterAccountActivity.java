/*
 * Collects an account name for password recovery and asks the server for the email address tied to
 * that account. On success it opens ForgetPasswordActivity and passes that email along. The Next
 * button is made unclickable while the request runs and is made clickable again in both callbacks,
 * so repeated taps do not start a second query.
 */
package com.talrator.tujun2.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.ForgetPasswordActivity;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_enter_account)
public class EnterAccountActivity extends BaseActivity {

    @ViewInject(R.id.edit_input_account)
    EditText account;
    @ViewInject(R.id.btn_next)
    Button btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();
    }

    /**
     * 顶部标题
     */
    private void initTitleBar() {
        TitleBarView vTitleBar = (TitleBarView)findViewById(com.fennovel.map.R.id.title_bar);
        vTitleBar.setLeftText(R.string.back);
        vTitleBar.setTitleText(R.string.forget_password);

        vTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterAccountActivity.this.finish();
            }
        });
    }

    @OnClick(R.id.btn_next)
    public void OnClick(View pView) {
        // The account is sent exactly as typed, without trimming.
        String accountString = account.getText().toString();
        // When CheckForm reports the field empty, nothing is sent and the button stays clickable.
        if(CheckForm.getInstance().isEmpty(account)) {
            return;
        }

        btn_next.setClickable(false);
        showProgressDialog(getString(R.string.querying));
        Request.checkEmail(this, accountString, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.AccountInfo>>() {

            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.AccountInfo> pAccountInfo) {

                btn_next.setClickable(true);
                // Code 0 carries the account's email. Codes 401 and 402 each have their own
                // message. Any other code just closes the progress dialog with no message.
                if(pAccountInfo.code == 0) {

                    String vEmail = pAccountInfo.data.email;
                    Intent vIntent = new Intent(EnterAccountActivity.this, ForgetPasswordActivity.class);
                    // SINGLE_TOP reuses ForgetPasswordActivity if it is already on top; the
                    // "dofunction" value 2 and the email are extras for that screen.
                    vIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    vIntent.putExtra("dofunction", 2);
                    vIntent.putExtra("email", vEmail);
                    startActivity(vIntent);
                } else if (pAccountInfo.code == 401) {
                    toast(R.string.ret_code_401);
                } else if (pAccountInfo.code == 402) {
                    toast(R.string.ret_code_402);
                }
                closeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {

                btn_next.setClickable(true);
                closeProgressDialog();
            }
        });

    }


}
