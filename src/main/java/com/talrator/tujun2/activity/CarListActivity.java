/*
 * Shows the signed-in user's vehicles as a list with All, Online and Offline tabs, a keyword
 * search box and a slide-in action panel for the tapped vehicle. getData fetches the list, and
 * every search edit, Enter key, pull-to-refresh, returned result or refresh event goes through it.
 * A response with an empty keyword also replaces the shared GlobalParams.instance.mAllCarList.
 * setHead then re-checks a tab so that the RadioGroup listener pushes the matching sub-list into
 * the adapter. The panel's buttons route to edit, command, alarm, fence, switch-default and delete
 * flows, and delete or a returned result reloads the list.
 */
package com.talrator.tujun2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.action.ATParams.BaseBean;
import com.talrator.tujun2.action.ATParams.Car;
import com.talrator.tujun2.action.EventBusModel;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.modules.device.DeviceAddActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.AlertDialog;
import com.talrator.tujun2.view.PullDownListView;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 车辆 页面
 */
@ContentView(R.layout.layout_carlist)
public class CarListActivity extends BaseActivity implements IBaseListAdapter<Car>, PullDownListView.OnRefreshListener,
        View.OnClickListener {

    @ViewInject(R.id.list)
    PullDownListView                    mListView;

    BaseListAdapter<Car>                mAdapter;

    AlertDialog                         mDeleteDialog;

    /**
     * Full last response, then split by isStauts into the online and offline lists; the three are
     * rebuilt together in getData.
     */
    List<Car>                           mAllList     = new ArrayList<Car>();
    List<Car>                           mOnLineList  = new ArrayList<Car>();
    List<Car>                           mOffLineList = new ArrayList<Car>();

    @ViewInject(com.fennovel.map.R.id.dialog)
    ViewGroup                           mDialog;

    @ViewInject(R.id.actv_sertch_text)
    AutoCompleteTextView                mKeySearchView;

    @ViewInject(R.id.clear_text)
    TextView                            mCleartext;

    private RadioGroup                  mHeadViewLayout;
    /**
     * Vehicle whose action panel is open; every panel button reads its imei.
     */
    Car                                 mSelectCar;
    /**
     * Trimmed text from the search box, sent as the keyword on each request; empty means the
     * unfiltered list.
     */
    private String                      mNewText     = "";
    /**
     * Id of the tab to restore after a reload; setHead resets it to All when the reload came from
     * a search.
     */
    int                                 mState       = R.id.all;
    Animation                           animationIn, animationOut;
    /**
     * True after a search edit or Enter, false after a refresh, so a search result opens on All
     * and a refresh keeps the tab.
     */
    private boolean                     isSearch     = false;

    private int                         mType        = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        initSearchView();
        // Registered before the first request so a refresh event posted meanwhile is not missed;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        getData(mNewText);
    }

    private void toAddDevice() {
        // Runs after every successful response; with no vehicles cached it opens the add-device
        // screen (type 2) without waiting for a result.
        if (GlobalParams.instance.mAllCarList.size() == 0) {
            Bundle vBundle = putTitle(getString(R.string.add_device));
            vBundle.putInt("type", 2);
            startActivity(DeviceAddActivity.class, vBundle);
        }
    }

    private void initView() {
        animationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        // The panel is hidden only when the closing animation ends, so closeDailog just starts
        // that animation.
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialog.setVisibility(View.GONE);
            }
        });
        titleBarModle.setLeftText(R.string.back);
        titleBarModle.setRightText(R.string.add_label);
        mAdapter = new BaseListAdapter<Car>(activity, this, 100000, R.layout.carlist_item,
                R.layout.list_loading);
        mHeadViewLayout = (RadioGroup) getLayout(R.layout.layout_carlist_part1);
        // The radio tabs sit inside the list as a header row, so they scroll with it and are
        // hidden together with it while loading.
        mListView.addHeaderView(mHeadViewLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the AdapterView, which accounts for the header row in the
                // position.
                Car car = (Car) parent.getItemAtPosition(position);
                // Only vehicles whose expirationStr is true open the panel; getView labels the
                // others as expired and a tap on them does nothing.
                if (car.expirationStr) {
                    mSelectCar = (Car) parent.getAdapter().getItem(position);
                    showDailog();
                    hideSoftInputFromWindow(mListView);
                }
            }
        });
        mListView.setonRefreshListener(this);
        setHeadViewlistener();
    }

    /**
     * 初始化 搜索框
     */
    private void initSearchView() {
        mKeySearchView.setOnClickListener(this);
        mKeySearchView.setOnKeyListener(onKeyListener);
        mCleartext.setOnClickListener(this);

        mKeySearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is enabled only while there is text to clear.
                if (s.length() == 0) {
                    mCleartext.setEnabled(false);
                } else {
                    mCleartext.setEnabled(true);
                }
                mNewText = s.toString().trim();
                isSearch = true;
                // Every edit sends a new request, so typing "ab" issues one for "a" and one for
                // "ab".
                getData(mNewText);
            }
        });
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isConsume = false;
            // Acts on the key-down only, so one Enter press gives one request; returning true
            // keeps the key from reaching the text field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideSoftInputFromWindow(v);
                isSearch = true;
                getData(mNewText.trim());
                isConsume = true;
            }
            return isConsume;
        }
    };

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while an input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 显示详情窗口
     */
    private void showDailog() {
        mDialog.setVisibility(View.VISIBLE);
        // Child 1 of the panel is the part that slides; the container itself just turns visible.
        mDialog.getChildAt(1).startAnimation(animationIn);
    }

    /**
     * 关闭详情窗口
     */
    private void closeDailog() {
        mDialog.getChildAt(1).startAnimation(animationOut);
    }

    /**
     * HeadViewlayout 的点击事件
     */
    private void setHeadViewlistener() {
        mHeadViewLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves the adapter as it was but is still stored in mState.
                List<Car> vCarList = null;
                switch (checkedId) {
                    case R.id.all:
                        vCarList = mAllList;
                        break;
                    case R.id.online:
                        vCarList = mOnLineList;
                        break;
                    case R.id.offline:
                        vCarList = mOffLineList;
                        break;
                    default:
                        break;
                }
                if (vCarList != null) {
                    try {
                        mAdapter.setInitData(vCarList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mState = checkedId;
            }

        });
    }

    /**
     * 网络请求
     *
     * @param pKeyWord
     */
    private void getData(final String pKeyWord) {

        // A pull-to-refresh keeps the list on screen with its loading row; any other request hides
        // the list and tabs until the response.
        if (!mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
            mHeadViewLayout.setVisibility(View.GONE);
        }

        Request.getCarsInfo(this
                ,GlobalParams.instance.user.id
                ,pKeyWord
                , new ObjectHttpResponseHandler<BaseBean<List<Car>>>() {

            @Override
            public void onSuccess(BaseBean<List<Car>> bean) {
                // The list is shown again on success whatever the code, but the tabs reappear only
                // through setHead.
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                if (bean.code == 0) {
                    // No list is read as an empty one
                    if (bean.data == null) {
                        bean.data = new ArrayList<Car>();
                    }
                    // Only an unfiltered response replaces the global cache; a keyword result is
                    // shown without touching it.
                    if (pKeyWord.length() == 0) { // 顶部筛选的不保存
                        if (GlobalParams.instance.mAllCarList.size() > 0) {
                            // Address, position and marker are taken over from the cached vehicle
                            // with the same imei, and the address only when non-empty, before the
                            // cache is cleared and refilled.
                            for (Car vCar : bean.data) {
                                Car vCachedCar = Car.getCar(vCar.imei);
                                if (vCachedCar != null) {
                                    if (vCachedCar.addres != null && vCachedCar.addres.length() > 0) {
                                        vCar.addres = vCachedCar.addres;
                                    }

                                    vCar.LatLng = vCachedCar.LatLng;
                                    vCar.marker = vCachedCar.marker;
                                }
                            }
                        }
                        GlobalParams.instance.mAllCarList.clear();
                        GlobalParams.instance.mAllCarList.addAll(bean.data); // 重新获取车辆列表，删除列表
                    }
                    // Example: statuses 0, 1, 2 give All 3, Offline 1 and Online 2, because any
                    // status other than 0 counts as online.
                    if (bean.data != null && bean.data.size() > 0) {
                        mAllList = bean.data;
                        mOffLineList.clear();
                        mOnLineList.clear();
                        for (Car car : mAllList) {
                            if (car.isStauts == 0) {
                                mOffLineList.add(car);
                            } else {
                                mOnLineList.add(car);
                            }
                        }
                        setHead();
                    } else {
                        mAllList.clear();
                        mOnLineList.clear();
                        mOffLineList.clear();
                        try {
                            mAdapter.setInitData(mAllList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The no-data view is set only once, on an empty unfiltered load that did
                        // not come from a search; later empty results show the tabs with zero
                        // counts instead.
                        if (mListView.getEmptyView() == null && mNewText.length() == 0 && !isSearch) {
                            mHeadViewLayout.setVisibility(View.GONE);
                            mListView.setEmptyView(findViewById(R.id.no_Data));
                        } else {
                            setHead();
                        }

                    }
                } else {
                    toast(bean.msg);
                }
                // Called even when the code is an error, so an empty cache still leads to the
                // add-device screen.
                toAddDevice();
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                // A failed request restores the list but not the tab row, which stays hidden if
                // getData hid it.
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 删除车辆
     */
    private void delete() {
        showProgressDialog("");
        Request.deleteCar(this
                , GlobalParams.instance.user.id
                , mSelectCar.imei
                , new ObjectHttpResponseHandler<BaseBean>() {

            @Override
            public void onSuccess(BaseBean bean) {
                closeProgressDialog();
                if (bean.code != 0) {
                    toast(bean.msg);
                } else {
                    // If the deleted vehicle is the current default, the default is cleared before
                    // the list is reloaded.
                    if (GlobalParams.instance.car != null
                            && GlobalParams.instance.car.imei.equals(mSelectCar.imei)) {
                        GlobalParams.instance.car = null;
                    }
                    toast(getString(R.string.delete_successful));
                    // The list goes into its loading state first, so getData keeps it visible
                    // while the new list is fetched.
                    mListView.onLoding();
                    onRefresh();
                }

            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        });
    }

    /**
     * 设置头视图
     */
    private void setHead() {
        mHeadViewLayout.setVisibility(View.VISIBLE);
        ((RadioButton) mHeadViewLayout.findViewById(R.id.all))
                .setText(getString(R.string.all, mAllList.size()));
        ((RadioButton) mHeadViewLayout.findViewById(R.id.online))
                .setText(getString(R.string.online, mOnLineList.size()));
        ((RadioButton) mHeadViewLayout.findViewById(R.id.offline))
                .setText(getString(R.string.offline, mOffLineList.size()));

        if (isSearch) {
            mState = R.id.all;
        }

        int resId = mState;
        // RadioGroup reports no change when the checked button is checked again. Another button is
        // therefore checked first, so the final call always fires the listener. Example: All
        // checked and target All gives Online, then All, and the adapter gets the new full list.
        // With nothing checked (id -1) the target alone is checked.
        if (mHeadViewLayout.getCheckedRadioButtonId() > 0) {
            // 先选中其他项，保证最后的选中能触发监听
            switch (mHeadViewLayout.getCheckedRadioButtonId()) {
                case R.id.all:
                    ((RadioButton) mHeadViewLayout.findViewById(R.id.online)).setChecked(true);
                    break;
                default:
                    ((RadioButton) mHeadViewLayout.findViewById(R.id.all)).setChecked(true);
                    break;
            }
        }
        ((RadioButton) mHeadViewLayout.findViewById(resId)).setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit and add-vehicle both start with request code 100, and a result of 100 from either
        // reloads the list.
        if (requestCode == 100 && resultCode == 100) {
            mListView.onLoding();
            onRefresh();
        }
    }

    @Override
    @OnClick({
            R.id.del, R.id.edit, R.id.command, R.id.alert, R.id.fence, R.id.switchover,
            com.fennovel.map.R.id.dialog, R.id.cancel, R.id.search_layout, R.id.tv_left,
            R.id.tv_right
    })
    public void onClick(View v) {
        Bundle vBundle = null;
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case com.fennovel.map.R.id.dialog: // 隐藏详情Dialog
            case R.id.cancel:
                closeDailog();
                break;
            // Reached through the delete dialog's OK button, which is wired to this listener; it
            // is not in the @OnClick list.
            case R.id.ok: // 提示删除Dialog
                delete();
                mDeleteDialog.dismiss();
                break;
            case R.id.del: // 删除车
                closeDailog();
                // The action panel closes first; the confirm dialog then routes OK back to this
                // method.
                mDeleteDialog = new AlertDialog(this).createAlert();
                mDeleteDialog.setMsg(getString(R.string.sure_for_car_delete_content));
                mDeleteDialog.setOkOnClickListener(this);
                mDeleteDialog.show();
                break;
            case R.id.edit: // 修改车辆信息
                vBundle = putTitle(getString(R.string.edit_car));
                vBundle.putString("car", mSelectCar.imei);
                vBundle.putInt("type", 1);
                startActivity(AddOrEditCarActivity.class, vBundle, 100);
                // Hidden at once, without the closing animation, as the edit screen opens.
                mDialog.setVisibility(View.GONE);
                break;
            case R.id.command: // 命令页
                closeDailog();
                vBundle = new Bundle();
                vBundle.putString("car", mSelectCar.imei);
                vBundle.putInt("isStauts", mSelectCar.isStauts);
                startActivity(OrdrerActivity.class, vBundle);
                break;
            case R.id.alert: // 报警页
                // The vehicle becomes the default before the alarm settings open; the panel stays
                // open.
                GlobalParams.instance.setDefCar(mSelectCar.imei);
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("pager", SettingsActivity.ALARM_MSG_LIST_SETTING);
                startActivity(intent);
                break;
            case R.id.fence:
                closeDailog();
                vBundle = putTitle(getString(R.string.fence_setting));
                vBundle.putString("car", mSelectCar.imei);
                startActivity(SetFenceAlertMapActivity.class, vBundle);
                break;
            case R.id.switchover:

                GlobalParams.instance.setDefCar(mSelectCar.imei);
                closeDailog();
                Intent it = new Intent();
                it.putExtra("car", mSelectCar.imei);
                // Result 100 with the imei tells the caller the default vehicle changed.
                setResult(100, it); // 切换了车辆
                doFinish();
                break;

            case R.id.tv_right: // 添加车辆
                vBundle = putTitle(getString(R.string.add_device));
                vBundle.putInt("type", 2);
                startActivity(DeviceAddActivity.class, vBundle, 100);
                break;
            case R.id.search_layout: // 搜索
                mKeySearchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Wired in initSearchView. Clearing the text already fires the watcher, which empties
            // mNewText and sends a request; the call below sends the empty keyword again.
            case R.id.clear_text:
                mKeySearchView.setText("");
                getData(mNewText);
                break;
            default:
                break;
        }
    }

    @Override
    public void nextPage(int currentPage, int totalPageCount) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Car t) {
        // Row views are reused, so their child views are looked up once and kept in the tag.
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            vViewHolder.sign = (ImageView) convertView.findViewById(R.id.sign); // 默认车标志
            vViewHolder.No = (TextView) convertView.findViewById(R.id.No);
            vViewHolder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(vViewHolder);
        }

        // 0 离线/关机，1 在线/静止, 2 在线/移动
        switch (t.isStauts) {
            case 0:
                vViewHolder.img.setImageResource(R.drawable.offline_car);
                vViewHolder.state.setText(R.string.status_offline);
                break;
            case 1:
                vViewHolder.img.setImageResource(R.drawable.status_car);
                vViewHolder.state.setText(R.string.status_online_status);
                break;
            case 2:
                vViewHolder.img.setImageResource(R.drawable.online_car);
                vViewHolder.state.setText(R.string.status_online_movement);
                break;
            default:
                break;
        }

        // Checked after the status switch, so an expired vehicle keeps its status icon but shows
        // the expiration text.
        if (!t.expirationStr) {
            vViewHolder.state.setText(R.string.status_expiration);
        }

        // The default-vehicle mark uses INVISIBLE rather than GONE, so every row keeps the same
        // layout.
        if (GlobalParams.instance.car != null && GlobalParams.instance.car.imei != null
                && GlobalParams.instance.car.imei.equals(t.imei)) {
            vViewHolder.sign.setVisibility(View.VISIBLE);
        } else {
            vViewHolder.sign.setVisibility(View.INVISIBLE);
        }

        // Label fallback: plate number, then device name, then imei, taking the first non-empty
        // one.
        if (t.vechleNumber != null && t.vechleNumber.length() >0) {
            vViewHolder.No.setText(t.vechleNumber);
        } else if (t.deviceName != null && t.deviceName.length() > 0) {
            vViewHolder.No.setText(t.deviceName);
        } else if (t.imei != null && t.imei.length() > 0) {
            vViewHolder.No.setText(t.imei);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView   img, sign;
        TextView    No, state;
    }

    @Override
    public void onRefresh() {
        // A refresh is not a search, so setHead keeps the tab that was selected.
        isSearch = false;
        getData(mNewText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back closes an open action panel instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDialog.getVisibility() == View.VISIBLE) {
            closeDailog();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Subscribe
    public void onEventMainThread(EventBusModel pEventBusModel) {
        switch (pEventBusModel.type) {
            // A list-refresh event reloads with the loading state shown; other event types are
            // ignored.
            case EventBusModel.TYPE_REF_CAR_LIST: // 跟新列表
                mListView.onLoding();
                onRefresh();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
