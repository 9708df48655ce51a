/*
 * Hosts a set of fragments in one titled layout and switches between them by tag. Subclasses
 * register id/name pairs with addFragData. showFragment hides every registered fragment and then
 * either shows the one whose tag equals the name or asks the subclass to create it through
 * addFragment. The manager, list and extra-data map are created in onCreate, so they must not be
 * used before it runs. The back key is routed to getPreFragment, and resume and pause are also
 * reported to the analytics agent.
 */
package com.talrator.tujun2.modle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.tracksolid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带头部的FragmentActivity
 *
 */
public abstract class TitleBarFragmentActivity extends BaseActivity {

    private FragmentManager fMgr;
    private List<FrgItem> mList; // Fragment数据
    /**
     * Free-form string values shared between the hosted fragments via setExtraData and
     * getExtraData; a repeated key overwrites the older value.
     */
    private Map<String, String> map; // Fragment 附带数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titlebar_activity);
        fMgr = getSupportFragmentManager();
        mList = new ArrayList<FrgItem>();
        map = new HashMap<String, String>();
    }

    public FragmentManager getFmgr() {
        return fMgr;
    }

    public List<FrgItem> getList() {
        return mList;
    }

    /**
     * 添加Fragment数据id,name
     */
    public void addFragData(int id, String name) {
        mList.add(new FrgItem(id, name));
    }

    /**
     * Only fragments whose names are in mList are hidden; a fragment added under an unregistered
     * tag stays as it is.
     */
    public void hideAllFragment() {
        FragmentTransaction ft = fMgr.beginTransaction();
        for (FrgItem s : mList) {
            if (fMgr.findFragmentByTag(s.name) != null
                    && !fMgr.findFragmentByTag(s.name).isHidden()) {
                ft.hide(fMgr.findFragmentByTag(s.name));
            }
        }
        ft.commit();
    }

    /**
     * Uses the first registered entry whose index equals id; when none matches, nothing happens.
     */
    public void showFragment(int id) {
        for (FrgItem s : mList) {
            if (s.index == id) {
                showFragment(s.index, s.name);
                break;
            }
        }
    }

    public void showFragment(int id, String name) {
        FrgItem frag = new FrgItem(id, name);
        // Does nothing when the tagged fragment is already visible, which avoids a redundant
        // hide/show.
        if (fMgr.findFragmentByTag(frag.name) == null
                || !fMgr.findFragmentByTag(frag.name).isVisible()) {
            hideAllFragment();
            if (fMgr.findFragmentByTag(frag.name) == null) {
                // The subclass must add the fragment under frag.name as its tag, or later lookups
                // here will not find it and it will be added again.
                addFragment(frag);
            } else {
                if (!fMgr.findFragmentByTag(frag.name).isVisible()) {
                    FragmentTransaction ft = fMgr.beginTransaction();
                    ft.show(fMgr.findFragmentByTag(frag.name));
                    ft.commit();
                }
            }
        }
    }

    /**
     * 返回键回退，由子类实现
     *
     */
    public void getPreFragment() {

    }

    public void setExtraData(String key, String val) {
        map.put(key, val);
    }

    public String getExtraData(String key) {
        return map.get(key);
    }

    protected abstract void addFragment(FrgItem frag);

    @Override
    public void onBackPressed() {
        getPreFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
