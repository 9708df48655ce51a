/*
 * Shows one device command for the car whose IMEI arrives in the intent, lets the user edit its
 * parameter, sends it to the server and records each attempt in the local database. onCreate reads
 * the command and the car, and initView fills the title bar, the remarks and the parameter field.
 * The send button goes through onClick, and optionally through the password dialog in checkPswd,
 * before reaching sendCmd. sendCmd saves a copy of the command with status 3 before the request,
 * then updates that copy to status 1 or 2 when the reply arrives. A successful reply shows the
 * returned command text in a dialog whose button closes this screen.
 */
package com.talrator.tujun2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.view.CustomDialog;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 指令发送
 */
@ContentView(R.layout.activity_interupt_electricity_warm)
public class InteruptElectricityWarmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Template command passed in by the list screen; sendCmd copies its fields into a fresh record
     * for each attempt instead of saving this object.
     */
    ATParams.Command mCommand;
    ATParams.Car mCar;
    public TextView mTvLeft;
    public TitleBarView mTitleBar;
    public TextView mTvRight;
    @ViewInject(R.id.param)
    private EditText param;
    @ViewInject(R.id.remarks)
    private TextView remarks;

    String imei;

    /**
     * Shared database from the application object; every send attempt is stored here.
     */
    DbUtils db = TujunApp.db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommand = (ATParams.Command) this.getIntent().getSerializableExtra("command");
        imei = this.getIntent().getStringExtra("car");
        mCar = ATParams.Car.getCar(imei);
        // Label kept in each record: the vehicle number when it is non-empty, otherwise the IMEI.
        // For example, an empty vechleNumber with imei "123" gives num "123". This must run after
        // mCar is looked up, because it reads mCar's fields.
        mCommand.num = mCar.vechleNumber != null && mCar.vechleNumber.length() > 0 ? mCar.vechleNumber : mCar.imei;
        initView();

    }

    /**
     * pParam is the text from the parameter field and goes only to the server; the stored record's
     * param is copied from mCommand, not from pParam.
     */
    private void sendCmd(String pParam) {
        showProgressDialog("");
        // Millisecond timestamp string that is both stored in the record and sent with the
        // request, tying the saved row to this request.
        final String temp = "" + System.currentTimeMillis();
        final ATParams.Command vCommand = new ATParams.Command();
        try {
            vCommand.code = mCommand.code;
            vCommand.codeName = mCommand.codeName;
            vCommand.num = mCommand.num;
            vCommand.param = mCommand.param;
            vCommand.remarks = mCommand.remarks;
            vCommand.temp = temp;
            // Status 3 marks a record saved before any reply; the callbacks below change it to 1
            // on success or 2 on failure.
            vCommand.sendStatus = 3;
            vCommand.time = DateUtils.longToDateFormat3(System.currentTimeMillis());
            vCommand.userId = GlobalParams.instance.user.id;
            // The record is inserted before the request, so the attempt is stored even while the
            // reply is pending. The later saveOrUpdate calls on the same object then update this
            // row. If the insert throws, the error is only printed and the request is still sent.
            db.saveBindingId(vCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request.sendCmd(this, imei, GlobalParams.instance.user.id, mCommand.code, pParam, temp,
                new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Command>>() {
                    @Override
                    public void onSuccess(ATParams.BaseBean<ATParams.Command> bean) {
                        closeProgressDialog();
                        // Server code 0 means the command was accepted: the returned cmd text is
                        // stored and shown. Any other code stores status 2 and shows the server's
                        // message.
                        if (bean.code == 0) {
                            vCommand.sendStatus = 1;
                            vCommand.cmd = bean.data.cmd;
                            showPromptDialog(bean.data.cmd);
                        } else {
                            vCommand.sendStatus = 2;
                            toast(bean.msg);
                        }
                        try {
                            db.saveOrUpdate(vCommand);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            log(db.findAll(Selector.from(ATParams.Command.class)).size() + "");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {
                        closeProgressDialog();
                        // A failed request also ends as status 2, but the user sees no message,
                        // only the progress dialog closing.
                        vCommand.sendStatus = 2;
                        try {
                            db.saveOrUpdate(vCommand);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTitleBar.setLeftBtnClickListener(this);
        mTitleBar.setRightBtnClickListener(this);
        mTitleBar.setTitleText(mCommand.codeName);
        mTitleBar.setLeftText(R.string.cancel);
        mTitleBar.setRightText(R.string.send);

        remarks.setText(mCommand.remarks);
        param.setText(mCommand.defualtCode);
        // A param of "0" makes the field read-only, so the default code shown is what gets sent.
        if (mCommand.param.equals("0")) {
            param.setEnabled(false);
        }
    }

    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                // Commands with isUsePwd "1" (case-insensitive) need the login password first; all
                // others are sent at once.
                if (mCommand.isUsePwd.equalsIgnoreCase("1")) {
                    checkPswd();
                } else {
                    sendCmd(getText(param));
                }
                break;
        }
    }

    private void checkPswd() {
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(getContext());
        customBuilder.isEditTextPassword(true).setTitle(R.string.check_pswd)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                })

                .setPositiveButton(R.string.determine,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditText et = (EditText) customBuilder.layout.findViewById(R.id.message);
                                String pswd = et.getText().toString();
                                // Empty input keeps the dialog open and does nothing. Otherwise
                                // the dialog closes whether or not the password matched.
                                if (!CheckForm.getInstance().isEmpty(et)) {
                                    // Compared with the password that SharedPref holds for the
                                    // logged-in user.
                                    if (pswd.equals(SharedPref.instance.getUserPwd())) {
                                        sendCmd(getText(param));
                                    } else {
                                        toast(R.string.error_pswd);
                                    }
                                    dialog.dismiss();
                                }

                            }
                        });
        customBuilder.create().show();
    }

    private void showPromptDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage(msg)
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming the result also leaves this screen.
                        doFinish();
                    }
                }).show();
    }
}
