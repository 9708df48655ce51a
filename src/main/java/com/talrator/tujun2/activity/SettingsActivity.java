/*
 * Hosts the settings screens as fragments in one container. onCreate registers each entry of items
 * as fragment data, then reads the "pager" extra: code 4 opens fragment 17 and code 7 opens
 * fragment 22. addFragment builds the fragment for an index, gives it its arguments and pushes it
 * onto the back stack under its name. onKeyDown uses currentFrg to step back from 19 to 18 to 17,
 * or to close the activity from 17 or 22.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.talrator.tujun2.fragment.AlarmMsgTypeDetailSetting;
import com.talrator.tujun2.fragment.AlarmMsgTypeListFragment;
import com.talrator.tujun2.fragment.AlarmSettingFragment;
import com.talrator.tujun2.fragment.SecuritySettingFragment;
import com.talrator.tujun2.modle.FrgItem;
import com.talrator.tujun2.modle.TitleBarFragmentActivity;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.tracksolid.R;

public class SettingsActivity extends TitleBarFragmentActivity {

    /**
     * Intent extra keys; ALARM_TYPE reads the extra named "id" into alarmType.
     */
    public static final String PAGER = "pager";
    public static final String USERID = "userId";
    public static final String ALARM_TYPE = "id";

    public TitleBarView mTitleBar;
    /**
     * Index of the fragment on screen, starting at -1. onKeyDown reads it, but this class never
     * assigns it, so any change must come from elsewhere.
     */
    public int currentFrg = -1;

    /**
     * Screen codes sent under PAGER. getIntentParams maps only 4 and 7, to fragment indexes 17 and
     * 22.
     */
    public static final int ALARM_MSG_LIST_SETTING = 4;
    public static final int ALARM_MSG_TYPE_TO_RECEIVE = 5;
    public static final int ALARM_TYPE_DETAIL_SETTING = 6;
    public static final int SECURITY_SETTING = 7;
    public int currentPager = -1;
    public String alarmType;
    /**
     * Passed as the "type" and "name" arguments of fragment 19, so they must be set before that
     * fragment is added, or it gets nulls.
     */
    public String detailAlarmType;
    public String detailAlarmName;

    /**
     * Each entry pairs a fragment index, which picks the case in addFragment, with a name used as
     * the fragment tag and back-stack entry.
     */
    public static FrgItem[] items = {
            new FrgItem(22, "security_setting"),
            new FrgItem(17, "alarm_setting"),
            new FrgItem(18, "alarm_msg_type_receive"),
            new FrgItem(19, "alarm_type_detail"), };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Registration has to run before getIntentParams, because that method at once asks for
        // index 17 or 22.
        for (FrgItem frgItem : items) {
			addFragData(frgItem.index, frgItem.name);
		}
        getIntentParams();
        initView();
    }

    private void getIntentParams() {
        LogUtil.log("getIntentParams");
        Intent intent = getIntent();
        // With no extra the code stays -1, matches no branch, and no fragment is shown.
        currentPager = intent.getIntExtra(PAGER, -1);
        alarmType = intent.getStringExtra(ALARM_TYPE);
        if (currentPager == ALARM_MSG_LIST_SETTING) {
            showFragment(17);
        } else if (currentPager == SECURITY_SETTING) {
            showFragment(22);
        }
    }

    private void initView() {
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
    }

    @Override
    protected void addFragment(FrgItem pagerItem) {
        // Each case adds a new instance rather than reusing one. An unknown index commits an empty
        // transaction.
        FragmentTransaction ft = getFmgr().beginTransaction();
        switch (pagerItem.index) {
            case 17:
                AlarmSettingFragment fragment_alarm_setting = new AlarmSettingFragment();
                Bundle bundler = new Bundle();
                // The "pager" key is the same string as PAGER, so the fragment reads the screen
                // code under the activity's own key.
                bundler.putInt("pager", ALARM_MSG_LIST_SETTING);
                fragment_alarm_setting.setArguments(bundler);
                ft.add(R.id.fragmentRoot, fragment_alarm_setting, pagerItem.name);
                ft.addToBackStack(pagerItem.name);
                break;
            case 18:
                AlarmMsgTypeListFragment fragment_alarm_list = new AlarmMsgTypeListFragment();
                ft.add(R.id.fragmentRoot, fragment_alarm_list, pagerItem.name);
                ft.addToBackStack(pagerItem.name);
                break;
            case 19:
                AlarmMsgTypeDetailSetting frag = new AlarmMsgTypeDetailSetting();
                Bundle b = new Bundle();
                b.putString("type", detailAlarmType);
                b.putString("name", detailAlarmName);
                frag.setArguments(b);
                ft.add(R.id.fragmentRoot, frag, pagerItem.name);
                ft.addToBackStack(pagerItem.name);
                break;
            case 22:
                SecuritySettingFragment  security_setting = new SecuritySettingFragment();
                Bundle b2 = new Bundle();
                b2.putInt("pager", SECURITY_SETTING);
                security_setting.setArguments(b2);
                ft.add(R.id.fragmentRoot, security_setting, pagerItem.name);
                ft.addToBackStack(pagerItem.name);
                break;
            default:
                break;
        }
        ft.commit();
    }

    @Override
    public void getPreFragment() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from 18 or 19 moves one level up, and back from 17 or 22 closes the screen. In
        // every case the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFrg == 17) {
                finish();
            } else if (currentFrg == 18) {
                showFragment(17);
            } else if (currentFrg == 19) {
                showFragment(18);
            }else if(currentFrg == 22){
            	finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
