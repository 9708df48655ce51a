/*
 * Gives the first page of the alarm settings inside SettingsActivity, working entirely through the
 * host it keeps from onAttach. That reference must be set before onActivityCreated, where the
 * row's listener is attached and the host's shared title bar is set up. The bar is set up again
 * each time the page is unhidden, because other pages change it. Tapping the row hands control
 * back to the host to switch pages.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.tujun2.activity.SettingsActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.fennovel.tracksolid.R;

/**
 * Root of the alarm settings, shown as fragment 17 of SettingsActivity. Its row opens the list of
 * alarm types (18); back closes the host.
 */
public class AlarmSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host is a SettingsActivity; initialTitle and onClick reach the
     * host and its title bar through it.
     */
    SettingsActivity alarmActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SettingsActivity) {
            alarmActivity = (SettingsActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now because onCreateView has run; BaseFragment.findViewById looks in
        // getView().
        findViewById(R.id.alarm_type_receive_option).setOnClickListener(this);
        initialTitle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Other pages of the same host rewrite the shared title bar, so it is set up again
        // whenever this page comes back into view.
        if (!hidden) {
            initialTitle();
        }
    }

    private void initialTitle() {
        alarmActivity.currentFrg = 17;
        alarmActivity.mTitleBar.setVisibility(View.VISIBLE);
        alarmActivity.mTitleBar.setLeftText(R.string.back);
        alarmActivity.mTitleBar.setTitleText(R.string.alarm_setting_title);
        // The detail screen leaves "complete" and its save listener on the shared title bar.
        alarmActivity.mTitleBar.setRightText("");
        alarmActivity.mTitleBar.setRightTextClickListener(null);
        alarmActivity.mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_type_receive_option:
                // The host performs the page switch.
                alarmActivity.showFragment(18);
                break;
            default:
                break;
        }
    }
}
