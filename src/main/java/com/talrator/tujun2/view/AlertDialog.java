package com.talrator.tujun2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * A question with a cancel and an ok button. The ok listener gets the button (id ok) and
 * dismisses the dialog itself.
 */
public class AlertDialog extends Dialog {
    private TextView mMsg;
    private View mOk;

    public AlertDialog(Context pContext) {
        super(pContext);
    }

    public AlertDialog createAlert() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        mMsg = (TextView) findViewById(R.id.alert_msg);
        mOk = findViewById(R.id.ok);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public void setMsg(String pMsg) {
        mMsg.setText(pMsg);
    }

    public void setOkOnClickListener(View.OnClickListener pListener) {
        mOk.setOnClickListener(pListener);
    }
}
