package com.talrator.tujun2.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.tracksolid.R;
import com.lidroid.xutils.ViewUtils;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.TitleBarView;

/**
 * Base of every screen: xUtils injection, the title bar, toasts, the progress dialog and the
 * helpers for starting other screens.
 */
public class BaseActivity extends FragmentActivity {
    /** Extra that carries the title of the next screen. */
    static final String TOP_TITLE = "top_title";

    protected Activity activity = this;
    /** The screen's title bar (id titlebar or title_bar), null if the layout has none. */
    protected TitleBarView titleBarModle;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and binds @ViewInject fields and @OnClick methods.
        ViewUtils.inject(this);
    }

    /**
     * Every layout change looks up the title bar again and titles it from the "top_title" extra.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View vBar = findViewById(R.id.titlebar);
        if (vBar == null) {
            vBar = findViewById(R.id.title_bar);
        }
        titleBarModle = vBar instanceof TitleBarView ? (TitleBarView) vBar : null;
        String vTitle = getIntent().getStringExtra(TOP_TITLE);
        if (titleBarModle != null && vTitle != null) {
            titleBarModle.setTitleText(vTitle);
        }
    }

    public void toast(int pResId) {
        toast(getString(pResId));
    }

    public void toast(String pMsg) {
        // A server message may be missing; a toast without text is skipped.
        if (pMsg != null) {
            Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    public void showProgressDialog(String pMsg, boolean pCancelable) {
        mProgressDialog = showDialog(this, mProgressDialog, pMsg, pCancelable);
    }

    /** Safe to call when no dialog is open. */
    public void closeProgressDialog() {
        closeDialog(mProgressDialog);
    }

    /** Shows pDialog over pActivity, made on first use; screens and fragments each keep their own. */
    static ProgressDialog showDialog(Activity pActivity, ProgressDialog pDialog, String pMsg, boolean pCancelable) {
        if (pActivity.isFinishing()) {
            return pDialog;
        }
        if (pDialog == null) {
            pDialog = new ProgressDialog(pActivity);
        }
        pDialog.setMessage(pMsg);
        pDialog.setCancelable(pCancelable);
        pDialog.setCanceledOnTouchOutside(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
        return pDialog;
    }

    static void closeDialog(ProgressDialog pDialog) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /** A new Bundle holding the next screen's title under "top_title". */
    public static Bundle putTitle(String pTitle) {
        Bundle vBundle = new Bundle();
        vBundle.putString(TOP_TITLE, pTitle);
        return vBundle;
    }

    public void startActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void startActivity(Class<?> pClass, Bundle pExtras) {
        startActivity(createIntent(this, pClass, pExtras));
    }

    /** Starts the screen for a result, answered in onActivityResult with pRequestCode. */
    public void startActivity(Class<?> pClass, Bundle pExtras, int pRequestCode) {
        startActivityForResult(createIntent(this, pClass, pExtras), pRequestCode);
    }

    static Intent createIntent(Context pContext, Class<?> pClass, Bundle pExtras) {
        Intent vIntent = new Intent(pContext, pClass);
        if (pExtras != null) {
            vIntent.putExtras(pExtras);
        }
        return vIntent;
    }

    public void doFinish() {
        finish();
    }

    /** The view's text without leading and trailing blanks. */
    public String getText(TextView pView) {
        return pView.getText().toString().trim();
    }

    public View getLayout(int pLayoutResId) {
        return LayoutInflater.from(this).inflate(pLayoutResId, null);
    }

    public void log(String pMsg) {
        LogUtil.log(getClass().getSimpleName(), pMsg);
    }

    public void log(String pTag, String pMsg) {
        LogUtil.log(pTag, pMsg);
    }

    public Context getContext() {
        return this;
    }

    public void sendMessage(Handler pHandler, int pWhat) {
        pHandler.sendEmptyMessage(pWhat);
    }

    public void sendMessageDelayed(Handler pHandler, int pWhat, long pDelayMillis) {
        pHandler.sendEmptyMessageDelayed(pWhat, pDelayMillis);
    }

    @Override
    public void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }
}
