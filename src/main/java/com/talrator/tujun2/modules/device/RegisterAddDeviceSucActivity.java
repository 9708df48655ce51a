/*
 * Final confirmation screen after a device is added during registration, with a Finish button that
 * opens the main screen and a back button that only closes this page.
 */
package com.talrator.tujun2.modules.device;

import android.os.Bundle;
import android.view.View;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.layout_register_device_acitvie)
public class RegisterAddDeviceSucActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
	}


	public void initNavigationBar() {
		titleBarModle.setLeftText(R.string.back);
		titleBarModle.setLeftTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_left:
						finish();
						break;
				}
			}
		});

	}

	@OnClick({ R.id.btn_finish })
	public void onClick(View pView){
		switch (pView.getId()) {
			case R.id.btn_finish:
				// Finishing after the start removes this page from the back stack, so back from
				// the main screen does not return here.
				startActivity(MainActivity.class);
				finish();
				break;
		}
	}


}
