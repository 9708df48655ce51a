package com.talrator.tujun2.fragment;

import com.talrator.tujun2.base.BaseFragment;

/**
 * Settings page of MainActivity (case 21); no menu entry opens it yet, so it has no content.
 */
public class SettingFragment extends BaseFragment {
}
