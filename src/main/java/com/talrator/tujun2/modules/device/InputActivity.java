/*
 * Collects an IMEI typed by the user and returns it to the caller as the activity result. The Next
 * button returns RESULT_OK with the trimmed text under "result" and finishes, which is the shape
 * DeviceAddActivity reads. The back button finishes without setting a result.
 */
package com.talrator.tujun2.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.CheckForm;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.layout_register_inputimei)
public class InputActivity extends BaseActivity {

	@ViewInject(R.id.edit_input_imei) private EditText mEtIMEI;

	private int mType = 2;//来源类型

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

	@OnClick({ R.id.btn_next})
	public void OnClick(View pView){
		switch (pView.getId()) {
			case R.id.btn_next:
				// When the field is empty, as CheckForm judges it, nothing is returned and the
				// screen stays open.
				if(!CheckForm.getInstance().isEmpty(mEtIMEI)){
					Intent vIntent = new Intent();
					// Trimmed here, so surrounding spaces never reach the caller.
					vIntent.putExtra("result", mEtIMEI.getText().toString().trim());
					setResult(Activity.RESULT_OK, vIntent);
					finish();
				}
				break;
		}
	}

}
