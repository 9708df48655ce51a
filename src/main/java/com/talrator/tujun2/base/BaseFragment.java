package com.talrator.tujun2.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.TitleBarView;

/**
 * Base of the app's fragments: the host activity and its title bar, toasts, the progress dialog
 * and the helpers for starting other screens. Fragments with xUtils annotations inject them
 * themselves in onCreateView.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    /** The host's title bar, shared by every fragment of that host. */
    protected TitleBarView titleBarModle;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);
        activity = pActivity;
        titleBarModle = ((BaseActivity) pActivity).titleBarModle;
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);
        showTitle();
    }

    @Override
    public void onHiddenChanged(boolean pHidden) {
        super.onHiddenChanged(pHidden);
        if (!pHidden) {
            showTitle();
        }
    }

    /** A fragment given a "top_title" argument titles the host's title bar with it. */
    private void showTitle() {
        String vTitle = getArguments() == null ? null : getArguments().getString(BaseActivity.TOP_TITLE);
        if (vTitle != null) {
            titleBarModle.setTitleText(vTitle);
        }
    }

    /** Looks the id up in this fragment's own view. */
    public View findViewById(int pId) {
        View vRoot = getView();
        return vRoot == null ? null : vRoot.findViewById(pId);
    }

    public View getLayout(int pLayoutResId) {
        return LayoutInflater.from(activity).inflate(pLayoutResId, null);
    }

    public void toast(int pResId) {
        toast(activity.getString(pResId));
    }

    public void toast(String pMsg) {
        // A server message may be missing; a toast without text is skipped.
        if (pMsg != null) {
            Toast.makeText(activity, pMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    public void showProgressDialog(int pMsgResId, boolean pCancelable) {
        showProgressDialog(activity.getString(pMsgResId), pCancelable);
    }

    private void showProgressDialog(String pMsg, boolean pCancelable) {
        mProgressDialog = BaseActivity.showDialog(activity, mProgressDialog, pMsg, pCancelable);
    }

    /** Safe to call when no dialog is open. */
    public void closeProgressDialog() {
        BaseActivity.closeDialog(mProgressDialog);
    }

    public Bundle putTitle(String pTitle) {
        return BaseActivity.putTitle(pTitle);
    }

    public void startActivity(Class<?> pClass) {
        startActivity(new Intent(activity, pClass));
    }

    public void startActivity(Class<?> pClass, Bundle pExtras) {
        startActivity(BaseActivity.createIntent(activity, pClass, pExtras));
    }

    /** Started from the fragment itself, so the answer reaches this fragment's onActivityResult. */
    public void startActivity(Class<?> pClass, Bundle pExtras, int pRequestCode) {
        startActivityForResult(BaseActivity.createIntent(activity, pClass, pExtras), pRequestCode);
    }

    public void doFinish() {
        activity.finish();
    }

    public void log(String pMsg) {
        LogUtil.log(getClass().getSimpleName(), pMsg);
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
