/*
 * Screen that edits a device's name and plate number, or in add mode first links the device to the
 * user's account and then runs the same edit. onCreate resolves the car from the "car" extra, and
 * initView fills the fields from it. The done button calls submit, which validates the input and
 * works out which values changed. In add mode it calls addDeviceToUser, whose success chains to
 * editCarInfo. After an edit succeeds, the car is replaced in GlobalParams.instance.mAllCarList, a
 * TYPE_REF_CAR_LIST event is posted, result 100 is set and the screen closes. The brand row opens
 * BrandActivity with request code 100, and its reply only updates the brand label.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.EventBusModel;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.util.ToastUtil;
import com.talrator.tujun2.view.TitleBarView;
import com.google.gson.Gson;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@ContentView(R.layout.add_or_edit_activity)
public class AddOrEditCarActivity extends BaseActivity {
    @ViewInject(R.id.brand)
    TextView mBrand;
    @ViewInject(R.id.name)
    TextView mName;
    @ViewInject(R.id.No)
    TextView mNo;
    @ViewInject(R.id.imei)
    TextView mImei;
    @ViewInject(R.id.done_btn)
    Button mDoneBtn;

    int type = 1;// 1是编辑 2是添加
    /**
     * Set in onCreate and not null on any path shown afterwards; submit, the handlers and onClick
     * dereference it without checks.
     */
    ATParams.Car mCar;
    /**
     * Filled from BrandActivity's result; only mBrandName is shown on screen.
     */
    String mBrandName, mBrandId;
    /**
     * Values sent to the server. null means the field was not changed, and upDataAllCarlist then
     * keeps the car's old value.
     */
    String vName, vNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1, so the screen opens in edit mode.
        type = getIntent().getIntExtra("type", 1);
        // The "car" extra may carry a Car object or an imei string. A string is looked up in the
        // global list, and a car of just that imei stands in if nothing matches.
        if (getIntent().getSerializableExtra("car") instanceof ATParams.Car) {
            mCar = (ATParams.Car) getIntent().getSerializableExtra("car");
        } else {
            mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));
            if (mCar == null) {
                mCar = new ATParams.Car();
                mCar.imei = getIntent().getStringExtra("car");
            }
        }
        initView();
    }

    private void initView() {
        titleBarModle = (TitleBarView) findViewById(R.id.titlebar);
        // In add mode the button reads "next", because success leads through two requests.
        if (type == 2) {
            mDoneBtn.setText(R.string.next);
        }
        if (mCar != null) {
            mBrand.setText(mCar.carModels);
            mImei.setText(mCar.imei);
            mName.setText(mCar.deviceName);
            mNo.setText(mCar.vechleNumber);
        }
        titleBarModle.setLeftText(R.string.back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the request code and the result code are both 100; in that case data is
        // assumed to be non-null.
        if (requestCode == 100 && resultCode == 100) {
            mBrandName = data.getStringExtra("name");
            mBrandId = data.getStringExtra("id");
            mBrand.setText(mBrandName);
        }
    };

    private void submit() {
        // Other failures, such as an empty IMEI field or a name that fails the length check, fall
        // through both toast branches below without a message.
        if (!CheckForm.getInstance().isEmptys(mNo, mImei, mName) && CheckForm.getInstance().isGreater(30, mName)) {
            // 未修改的字段传 null
            if (mCar.vechleNumber != null && mCar.deviceName != null) {
                vNo = mCar.vechleNumber.equals(getText(mNo)) ? null : getText(mNo);
                vName = mCar.deviceName.equals(getText(mName)) ? null : getText(mName);
            } else {
                vNo = getText(mNo);
                vName = getText(mName);
            }
            showProgressDialog("");
            if (type == 2) {
                Request.addDeviceToUser(this, GlobalParams.instance.user.id, "", "", mCar.imei,
                        mAddDeviceToUserHandler());
            } else if (type == 1) {
                editCarInfo();
            }
        } else if (CheckForm.getInstance().isEmptys(mNo)) {
            ToastUtil.showToast(this, R.string.car_no_is_not_null);
        } else if (CheckForm.getInstance().isEmptys(mName)) {
            ToastUtil.showToast(this, R.string.device_name_is_not_null);
        }
    }

    private void editCarInfo() {
        // Sends the IMEI as shown in the field, not mCar.imei, with vNo and vName possibly null
        // for unchanged fields.
        Request.editCarInfo(this, GlobalParams.instance.user.id, "", vNo, getText(mImei), vName, mEditCarInfoHandler());
    }

    // 接口调用
    // 添加 设备
    @NonNull
    private ObjectHttpResponseHandler<ATParams.BaseBean> mAddDeviceToUserHandler() {
        return new ObjectHttpResponseHandler<ATParams.BaseBean>() {

            @Override
            public void onSuccess(ATParams.BaseBean bean) {
                closeProgressDialog();
                // The device was linked; the name and plate are then saved with the same edit
                // request that edit mode uses.
                if (bean.code == 0) {
                    editCarInfo();
                } else {
                    toast(bean.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        };
    }

    // 修改 设备
    @NonNull
    private ObjectHttpResponseHandler<ATParams.BaseBean> mEditCarInfoHandler() {
        return new ObjectHttpResponseHandler<ATParams.BaseBean>() {

            @Override
            public void onSuccess(ATParams.BaseBean bean) {
                closeProgressDialog();
                // A non-zero code shows the server's message and keeps the screen open.
                if (bean.code != 0) {
                    toast(bean.msg);
                } else {
                    switch (type) {
                    case 1:
                        toast(getString(R.string.edit_successful));
                        break;

                    case 2:
                        toast(getString(R.string.add_device_successful));
                        break;
                    }
                    // The shared list is updated before the event is posted, so any subscriber
                    // that reads mAllCarList for this event finds the new name and plate.
                    upDataAllCarlist();
                    EventBus.getDefault().post(new EventBusModel(EventBusModel.TYPE_REF_CAR_LIST));
                    // Result 100 tells the caller that the car changed.
                    setResult(100);
                    doFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        };
    }

    private void upDataAllCarlist() {
        // Finds the entry with the same IMEI, copies the changed values into mCar, and replaces
        // that entry with mCar, which moves it to the end of the list.
        for (int i = 0; i < GlobalParams.instance.mAllCarList.size(); i++) {
            if (GlobalParams.instance.mAllCarList.get(i).imei.equals(mCar.imei)) {
                if (vName != null) {
                    mCar.deviceName = vName;
                }
                if (vNo != null) {
                    mCar.vechleNumber = vNo;
                }
                // Removing at i shifts the next entry into slot i; the loop's i++ then steps past
                // that entry.
                GlobalParams.instance.mAllCarList.remove(i);
                GlobalParams.instance.mAllCarList.add(mCar);
            }
        }
    }

    // 获取 设备
    @NonNull
    private ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>> mGetCarListHandler() {
        return new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>>() {

            @Override
            public void onSuccess(ATParams.BaseBean<List<ATParams.Car>> bean) {
                closeProgressDialog();
                if (bean.code == 0) {
                    GlobalParams.instance.setAllList(bean.data);
                    GlobalParams.instance.setDefCar(mCar.imei);
                } else {
                    toast(bean.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        };
    }

    // 用固定的示例 JSON 模拟回调
    abstract class responseHandler<Bean> {

        public abstract void onSuccess(Bean bean);

        public void start() {
            String str = "{\"msg\":\"aa\",\"code\":0,\"data\":[{\"state\":1,\"No\":\"粤B123546\",\"brand\":\"宝马X系 2015款 316Li手动型\",\"imei\":\"156489532456748\",\"name\":\"Tracker-11231\"},{\"state\":0,\"No\":\"粤B52562\",\"brand\":\"宝马X系 2015款 316Li手动型\",\"imei\":\"156489532456748\",\"name\":\"Tracker-11231\"}]}";
            Type mSuperClass = getClass().getGenericSuperclass();
            Type mType = ((ParameterizedType) mSuperClass).getActualTypeArguments()[0];
            onSuccess((Bean) new Gson().fromJson(str, mType));
        }

    }

    @OnClick({ R.id.brand_ll, R.id.tv_left, R.id.done_btn })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.brand_ll:
            Bundle mBundle = putTitle(getString(R.string.truck_car_type_title));
            mBundle.putString("imei", mCar.imei);
            // Request code 100 is the one onActivityResult waits for; the IMEI goes along in the
            // bundle.
            startActivity(BrandActivity.class, mBundle, 100);
            break;
        case R.id.tv_left:
            doFinish();
            break;
        case R.id.done_btn:
            submit();
            break;
        default:
            break;
        }
    }
}
