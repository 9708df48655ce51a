/*
 * Adds a tracking device to the user's account through an IMEI obtained either from a scanner
 * screen or from manual entry in InputActivity. The IMEI returns through onActivityResult on
 * request code 100. It is then checked by the server and, if accepted, passed to
 * AddOrEditCarActivity to create the car. The "type" extra picks the flow: in type 3, which comes
 * from registration, the stored account is first logged in so a user id exists before validation.
 * In that type the back action also returns to a fresh login task instead of closing. An EventBus
 * car-list refresh closes the screen in the other types.
 */
package com.talrator.tujun2.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.Des;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.EventBusModel;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.AddOrEditCarActivity;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.zxing.CaptureActivity;
import com.fennovel.houshijing2.utils.Constant;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@ContentView(R.layout.layout_carlist_add_device)
public class DeviceAddActivity extends BaseActivity {

    private static final String TAG = "DeviceAddActivity";
    @ViewInject(R.id.device_add_img)
    private ImageView mAddDevice;
    @ViewInject(R.id.device_regist_suc_add)
    private TextView mRegistAddDevice;
    @ViewInject(R.id.tv_input_imei)
    private TextView mImeiInput;
    @ViewInject(R.id.scan_hint)
    private TextView mScanHint;
    /**
     * Read from the "type" intent extra in onCreate; any value other than 1, 2 or 3 gets none of
     * the type-specific handling.
     */
    private int mType = 2;// 1:扫码，2：输入imei 3: from regist

    private String mIMEI;
    private Des mDes;

    /**
     * Used only in the registration flow: a successful login stores the user globally, which
     * validateDevice needs for the user id.
     */
    private ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>> mLoginHandler = new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {
        @Override
        public void onSuccess(ATParams.BaseBean<ATParams.LoginRspData> bean) {
            closeProgressDialog();
            // A code other than 0 shows the server message and leaves the screen open for another
            // try.
            if (bean.code == 0) {
                GlobalParams.instance.user = bean.data;
                validateDevice();
            } else {
                toast(bean.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // 登录失败时回到登录页面重新登录
            toast(rsp);
            closeProgressDialog();
            // Any transport failure sends the user to the login screen and closes this one.
            toLogin();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by the unregister in onDestroy so the destroyed activity
        // stops receiving events.
        EventBus.getDefault().register(this);
        mType = getIntent().getIntExtra("type", 2);
        initNavigationBar();
    }

    public void initNavigationBar() {
        switch (mType) {
            // Registration users see a different add prompt from the normal add button.
            case 3:// from regist
                mAddDevice.setVisibility(View.GONE);
                mRegistAddDevice.setVisibility(View.VISIBLE);
                break;
        }

        titleBarModle.setLeftText(R.string.back);
        titleBarModle.setLeftTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK clears the whole task stack, so
                        // the registration screens cannot be returned to with back.
                        if (mType == 3) {
                            Intent vIntent = new Intent(DeviceAddActivity.this, LoginActivity.class);
                            vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(vIntent);
                        } else {
                            finish();
                        }
                        break;
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only type 3 takes over the back key; every other type keeps the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 返回键判断
            if (mType == 3) {
                Intent vIntent = new Intent(this, LoginActivity.class);
                vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(vIntent);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件
     */
    @OnClick({ R.id.btn_add_device,R.id.tv_input_imei })
    public void OnClick(View pView) {
        switch (pView.getId()) {
            // 扫码添加设备
            case R.id.btn_add_device:
                Intent vIntentScan = new Intent();
                vIntentScan.setClass(this, CaptureActivity.class); // 调用扫码器
                vIntentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 100 is shared by the scanner, manual entry and the car form, so
                // onActivityResult tells them apart by result code.
                startActivityForResult(vIntentScan, 100);
                break;
            // 手动输入imei跳转
            case R.id.tv_input_imei:
                // Code 100 is passed as the request code, matching the check in onActivityResult.
                startActivity(InputActivity.class, putTitle(getString(R.string.input_imei)), 100);
                break;
        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with data carries an IMEI under "result", as InputActivity sets it.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            mIMEI = data.getStringExtra("result");
            // A blank IMEI, for example "   ", shows a data error and triggers no request.
            if (mIMEI.trim().length() > 0) {
                switch (mType) {
                    // 扫码
                    case 1:
                        // In type 1 the screen only closes once the IMEI is read; it makes no
                        // request.
                        finish();
                        break;
                    // 手动输入跳转
                    case 2:
                        validateDevice();
                        break;
                    // 从注册页面过来
                    case 3:
                        // Login must come first here; its success handler then calls
                        // validateDevice.
                        login();
                        break;
                }
            } else {
                toast(R.string.data_error);
            }
            log(mIMEI);
        } else if (requestCode == 100 && resultCode == 100) {
            switch (mType) {
                // finish自己
                case 2:
                    break;
                //跳转注册最终提示填写成功页面
                case 3:
                    startActivity(RegisterAddDeviceSucActivity.class,
                            putTitle(getString(R.string.device_active)));
                    break;
                // Any other type returns early so the activity stays open.
                default:
                    return;
            }
            // Reached for types 2 and 3, after the success page has been opened for type 3.
            finish();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        String vAccount = null;
        String vPassword = null;
        try {
            // The stored account and password are DES-encrypted with the shared constant key
            // before being sent.
            mDes = new Des(Constant.DES_KEY);
            vAccount = mDes.encrypt(SharedPref.instance.getUserAccount());
            vPassword = mDes.encrypt(SharedPref.instance.getUserPwd());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog(getString(R.string.logining));
        // The progress dialog stays up until the login handler closes it on success or failure.
        Request.login(getApplicationContext(), vAccount, vPassword, mLoginHandler);
    }

    /**
     * 请求服务器对imei验证，是否被绑定过或存在
     */
    private void validateDevice() {
        showProgressDialog(getString(R.string.dev_adding));
        // Requires GlobalParams.instance.user to be set already, either by an earlier login or by
        // mLoginHandler.
        Request.validateDevice(this,
                GlobalParams.instance.user.id,
                mIMEI, // IMEI
                createValidateDeviceHandler()
        );
    }

    @NonNull
    private ObjectHttpResponseHandler<ATParams.BaseBean> createValidateDeviceHandler() {
        return new ObjectHttpResponseHandler<ATParams.BaseBean>() {
            @Override
            public void onSuccess(ATParams.BaseBean bean) {
                closeProgressDialog();
                // Code 0 means the server accepted the IMEI; any other code shows its message and
                // stays on this screen.
                if (bean.code == 0) {
                    // The car starts with only the IMEI filled in, and the form opened next
                    // completes it.
                    ATParams.Car vCar = new ATParams.Car();
                    vCar.imei = mIMEI;
                    Intent vIntent = new Intent(DeviceAddActivity.this, AddOrEditCarActivity.class);
                    vIntent.putExtra("car", vCar);
                    vIntent.putExtra("type", 2);
                    vIntent.putExtra("top_title", getResources().getString(R.string.add_car));
                    // Reuses request code 100 so the form's result comes back through the same
                    // onActivityResult branch.
                    startActivityForResult(vIntent, 100);
                } else {
                    toast(bean.msg);
                    Log.d(TAG, "onSuccess: " + bean.msg);
                }

            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
                toast(R.string.network_error);
            }
        };
    }

    /**
     * 跳转到登陆
     */
    private void toLogin() {
        // Finishing right after keeps this screen out of the back stack under the login page.
        startActivity(LoginActivity.class);
        finish();
    }

    @Subscribe
    public void onEventMainThread(EventBusModel pEventBusModel) {
        switch (pEventBusModel.type) {
            case EventBusModel.TYPE_REF_CAR_LIST:
                // Registration users stay here, because they go on to the success page instead of
                // the car list.
                if (mType != 3) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
