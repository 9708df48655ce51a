/*
 * Shows the about screen: once the host activity is created, it fills the shared title bar and a
 * version label read from the package manager. Tapping the update row, when a network is present,
 * shows a progress dialog and asks the Umeng update agent to check for a new version. The result
 * comes back through a one-shot listener that closes the dialog and clears itself. `mainActivity`
 * is captured in `onAttach`, and `getAppVersion` and `initTitleBar` both dereference it, so they
 * need a `MainActivity` host.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.util.NetUtil;
import com.fennovel.tracksolid.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in `onAttach` when the host is a `MainActivity`; for any other host it stays null.
     */
    MainActivity mainActivity = null;
    TextView tv_now_version = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_about, container, false);
        // Clicks on the root view also reach `onClick`, but only the `rel_second` id triggers any
        // action there.
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rel_second = findViewById(R.id.rel_second);
        rel_second.setOnClickListener(AboutFragment.this);

        // Views are looked up here rather than in `onCreateView`'s caller chain, because
        // `getView()` is non-null only after `onCreateView` has returned.
        tv_now_version = (TextView) getView().findViewById(R.id.tv_now_version);
        initTitleBar();
        getAppVersion();
    }

    private void getAppVersion() {
        PackageManager pm = mainActivity.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags of 0 request no extra package data; only `versionName` is read from the
            // result.
            pi = pm.getPackageInfo(mainActivity.getPackageName(), 0);
            // The label is the app name, a space, then versionName. The name string comes from the
            // com.fennovel.map resources, not this package's R.
            tv_now_version.setText(getString(com.fennovel.map.R.string.app_name) + " " + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the label keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    View rel_second;

    private void initTitleBar() {
        mainActivity.mTitleBar.setLeftBtnImage(R.drawable.new_main_setting);
        mainActivity.mTitleBar.setTitleText(R.string.about);
        // Passing null clears right-side text left by another fragment on the same title bar.
        mainActivity.mTitleBar.setRightText(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The title bar is shared with other fragments, so it is set again each time this fragment
        // is shown; the null check skips this for a non-`MainActivity` host.
        if (!hidden) {
            if (mainActivity != null) {
                initTitleBar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_second:
                // A network state of 0 is handled as "no network" and only shows the network-error
                // toast.
                if(NetUtil.getNetworkState(getActivity()) != 0){
                    showProgressDialog(getString(R.string.version_update));

                    UmengUpdateAgent.setUpdateCheckConfig(false);
                    UpdateConfig.setDebug(false);
                    // The listener runs once per check: it always closes the dialog, and it toasts
                    // only for status 1.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                            closeProgressDialog();
                            switch (updateStatus) {
                                case 1: // no update available
                                    toast(R.string.latest_version);
                                    break;
                                default:
                                    break;
                            }
                            // The listener clears itself so that it answers only this check.
                            UmengUpdateAgent.setUpdateListener(null);
                        }
                    });
                    // Lets the check run on any connection, not just Wi-Fi.
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    // Starts the check; the outcome arrives asynchronously in the listener above.
                    UmengUpdateAgent.forceUpdate(mainActivity);
                }else{
                    toast(R.string.tv_net_err);
                }
                break;
            default:
                break;
        }
    }
}
