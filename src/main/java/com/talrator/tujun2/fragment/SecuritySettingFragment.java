package com.talrator.tujun2.fragment;

import com.talrator.tujun2.base.BaseFragment;

/**
 * Security settings, page 22 of SettingsActivity; no screen sends its pager 7, so it has no content.
 */
public class SecuritySettingFragment extends BaseFragment {
}
