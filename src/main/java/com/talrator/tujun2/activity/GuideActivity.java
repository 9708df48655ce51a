package com.talrator.tujun2.activity;

import android.view.View;

import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * First-run guide: LoginActivity opens it until the guide has been run once.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @OnClick({ R.id.btn_guide_start })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guide_start:
                // Marks the guide as run, so the next start goes straight to the login form.
                SharedPref.instance.setExecute(true);
                startActivity(LoginActivity.class);
                doFinish();
                break;
            default:
                break;
        }
    }
}
