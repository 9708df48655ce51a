/*
 * Main screen that shows fragment pages beside a drag-out side menu. onCreate registers the items,
 * builds the drawer and menu, and listens for the alarm broadcast. It then shows the home or alarm
 * page, depending on the "type" extra. If no user is in memory, it either logs in again with
 * stored credentials or goes to LoginActivity. After a login succeeds, the stored user and
 * credentials are updated and the chosen page is told it is visible. Back presses close the
 * drawer, return to home, pop the back stack, or finish the activity on a second press within two
 * seconds.
 */
package com.talrator.tujun2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.adapter.LeftMenuAdapter;
import com.talrator.tujun2.fragment.AboutFragment;
import com.talrator.tujun2.fragment.AlarmMsgListFragment;
import com.talrator.tujun2.fragment.CommandListFragment;
import com.talrator.tujun2.fragment.FenceAlerFragment;
import com.talrator.tujun2.fragment.HomeMapFragment;
import com.talrator.tujun2.fragment.SettingFragment;
import com.talrator.tujun2.modle.FrgItem;
import com.talrator.tujun2.modle.TitleBarFragmentActivity;
import com.talrator.tujun2.modules.user.AccountInfoActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.view.DragLayout;
import com.talrator.tujun2.view.TitleBarView;
import com.fennovel.houshijing2.utils.Constant;
import com.fennovel.tracksolid.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends TitleBarFragmentActivity implements View.OnClickListener,
        TagAliasCallback {
    //fragment属性，类型(进入fragment需要判断的值)，fragment显示的参数
    public static FrgItem[] items = new FrgItem[]{
            new FrgItem(1, "main_screen"),//首页
            new FrgItem(25, "alarm_screen"),//消息中心
            new FrgItem(26, "msg_center"),//提示列表
            new FrgItem(12, "main_about"),//关于
    };
    /**
     * Refreshed in onResume, when the drawer is opened from the title bar, and when an alarm
     * broadcast arrives.
     */
    public LeftMenuAdapter mAdapter;
    public DragLayout dl;
    public TitleBarView mTitleBar;
    private ListView menuListView;
    private TextView tvName;
    private MyReceiver receiver = null;
    /**
     * True for two seconds after the first back press at the root; a second press in that window
     * finishes the activity.
     */
    private boolean bQuit = false;
    public boolean isAutoLogin = false; // 是否自动登录
    public boolean isClickMenu = false; // 是否点击左侧菜单
    public boolean firstSucc = true;
    /**
     * Holds 0 to show home or 1 to show the alarm list. loadingFragment also uses it to choose
     * which fragment to wake after login.
     */
    private int type;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A missing extra gives 0, so the home page is the default.
        type = getIntent().getIntExtra("type", 0);
        // The Umeng update check runs only when LoginActivity has flagged an automatic login.
        if (LoginActivity.isAutoLogin) {
            UmengUpdateAgent.setUpdateCheckConfig(false);
            UpdateConfig.setDebug(false);
            UmengUpdateAgent.update(this);
            UmengUpdateAgent.setUpdateOnlyWifi(false);
        }
        // Cleared again in onDestroy, so isRuning reports whether this screen exists.
        TujunApp.instance.setRuning(true);
        // Registers every FrgItem with the base activity before any showFragment call below uses
        // an index.
        for (FrgItem item : items) {
            addFragData(item.index, item.name);
        }
        initDragLayout();
        initView();
        registerReceiver();

        // Any type other than 0 or 1 shows no fragment at this point.
        switch (type) {
            case 0:
                showFragment(1);
                break;
            case 1:
                showFragment(25);
                break;

            default:
                break;
        }
        // Re-login only happens when no user is in memory. Auto-login must be enabled, and both
        // the stored account and password must be non-empty; otherwise the user is sent to the
        // login screen.
        if (GlobalParams.instance.user == null) {
            if (SharedPref.instance.isAutologin()) {
                String account = SharedPref.instance.getUserAccount();
                String pass = SharedPref.instance.getUserPwd();
                if (account == null || account.equals("") || pass == null
                        || pass.equals("")) {
                    toLoginActivity();
                } else {
                    login(account, pass);
                }
            } else {
                toLoginActivity();
            }
        }

    }

    /**
     * super is not called, so nothing, fragment state included, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不要在这鬼混
    }

    /**
     * Finds the fragment that matches type by its tag and calls onHiddenChanged(false) so it
     * reloads once a user exists. For type 1 it first sets AlarmMsgListFragment.isUnreadAlarm;
     * other type values wake nothing.
     */
    private void loadingFragment() {
        for (FrgItem vFrgItem : items) {
            if (type == 0 && vFrgItem.index == 1) {
                getFmgr().findFragmentByTag(vFrgItem.name).onHiddenChanged(false);
                break;
            } else if (type == 1 && vFrgItem.index == 25) {
                AlarmMsgListFragment.isUnreadAlarm = true;
                getFmgr().findFragmentByTag(vFrgItem.name).onHiddenChanged(false);
                break;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * DES-encrypts both fields with Constant.DES_KEY before sending them. A reply with code 0 and
     * non-null data stores the user, enables auto-login, wakes the current page and shows the
     * name. Any other reply shows the server message and goes to login, and a network failure also
     * goes to login.
     */
    @SuppressWarnings({"unused"})
    private void login(final String account, final String pass) {
        showProgressDialog(getString(R.string.logining), false);
        try {
            Des vDes = new Des(Constant.DES_KEY);
            String accountDes = vDes.encrypt(account);
            String passDes = vDes.encrypt(pass);

            Request.login(this, accountDes, passDes,
                    new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {
                @Override
                public void onSuccess(ATParams.BaseBean<ATParams.LoginRspData> pBaseBean) {
                    closeProgressDialog();
                    if (pBaseBean.code == 0 && pBaseBean.data != null) {
                        GlobalParams.instance.user = pBaseBean.data;
                        SharedPref.instance.setAutologin(true);
                        // Saves the account and password as passed in, not their encrypted forms,
                        // because onCreate reads them back for the next auto-login.
                        SharedPref.instance.setUserLogin(GlobalParams.instance.user.id, account, pass);
                        toast(getString(R.string.login_successful));
                        loadingFragment();
                        setName();
                    } else {
                        toast(pBaseBean.msg);
                        toLoginActivity();
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable error) {
                    closeProgressDialog();
                    toLoginActivity();
                }
            });
        } catch (Exception pE) {
            pE.printStackTrace();
        }

    }

    /**
     * Collects every car IMEI into an ordered set, which drops duplicates, and registers them as
     * push tags with this activity as the callback. An empty car list only logs a message.
     */
    private void setJPushParams() {
        Set<String> tagSet = new LinkedHashSet<String>();
        if (GlobalParams.instance.mAllCarList != null && !GlobalParams.instance.mAllCarList.isEmpty()) {
            int size = GlobalParams.instance.mAllCarList.size();
            for (int i = 0; i < size; i++) {
                String imei = GlobalParams.instance.mAllCarList.get(i).imei;//获取所有设备的编号
                tagSet.add(imei);
            }
            JPushInterface.resumePush(TujunApp.instance);
            JPushInterface.setTags(getApplicationContext(), tagSet, this);
        } else {
            LogUtil.log("car list is null");
        }

    }

    // 查看默认车辆是否在车辆列表里
    private void checkDefCar() {
        // Chooses a default car. With no cars it is "". Otherwise it restores the saved IMEI and
        // falls back to the first car when that IMEI is empty or no longer in the list. For
        // example, with cars [A, B] and a saved IMEI C, setDefCar(C) first leaves car null, then
        // bHave stays false and setDefCar(A) selects A.
        if (GlobalParams.instance.mAllCarList.size() == 0) {
            GlobalParams.instance.setDefCar("");
        } else {

            GlobalParams.instance.setDefCar(
                    SharedPref.instance.getCurUserDefCar(
                            SharedPref.instance.getUserAccount()));

            if (!GlobalParams.instance.getDefCarIMEI().equals("")) {
                boolean bHave = false;

                for (int i = 0; i < GlobalParams.instance.mAllCarList.size(); i++) {
                    if (GlobalParams.instance.mAllCarList.get(i).imei
                            .equals(GlobalParams.instance.getDefCarIMEI())) {
                        bHave = true;
                        break;
                    }
                }

                if (!bHave) {
                    GlobalParams.instance.setDefCar(
                            GlobalParams.instance.mAllCarList.get(0).imei);
                }
            } else {
                GlobalParams.instance.setDefCar(
                        GlobalParams.instance.mAllCarList.get(0).imei);
            }
        }
    }

    /**
     * Clears auto-login so the next onCreate will not retry stored credentials. finish() then
     * removes this screen, so back from the login screen does not return here.
     */
    private void toLoginActivity() {
        SharedPref.instance.setAutologin(false);
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Refreshes the menu and the name, for example after returning from AccountInfoActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setName();

    }

    /**
     * Updates the label only when a user with an account other than the literal "null" is loaded.
     * A null or empty name clears the label; with no valid user the label keeps its previous text.
     */
    private void setName() {
        //登陆信息存在
        if (GlobalParams.instance.user != null && GlobalParams.instance.user.account != null && !GlobalParams.instance.user.account.equals("null")) {
            String userName = GlobalParams.instance.user.name;
            //头像信息存在
            if (userName != null && userName.length() > 0) {
                tvName.setText(userName);
            } else {
                tvName.setText("");
            }
        }
    }

    /**
     * All three drag callbacks are empty, so dragging has no side effects here.
     */
    private void initDragLayout() {
        dl = (DragLayout) findViewById(R.id.dl);
        dl.setDragListener(new DragLayout.DragListener() {
            // 手指释放的时候回调
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDrag(float percent) {
            }
        });
    }

    /**
     * Binds the title bar, the side menu, the head image and the name label; the two click
     * listeners route to onClick.
     */
    private void initView() {
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);

        receiver = new MyReceiver();

        menuListView = (ListView) findViewById(R.id.lv_menu_list);

        // 设置数据适配器
        mAdapter = new LeftMenuAdapter(this);
        menuListView.setAdapter(mAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The menu position is used directly as an index into items, and hasImei may veto
                // the switch.
                if (hasImei(position, items.length)) {
                    if (items[position].index == 24) {
                        isClickMenu = true;
                    }
                    FrgItem frgItem = items[position];
                    showFragment(frgItem.index);
                    // Pushes an entry named after the shown fragment, which onBackPressed later
                    // reads to decide where to go.
                    FragmentTransaction ft = getFmgr()
                            .beginTransaction();// 添加fragment到activity的回退栈
                    ft.addToBackStack(frgItem.name);
                    ft.commit();
                    dl.close(true);
                }

            }
        });
        mTitleBar.setLeftBtnImage(R.drawable.new_main_setting);
        mTitleBar.setLeftBtnClickListener(this);
        mTitleBar.setTitleText(getResources().getString(R.string.indexpage));
        ImageView headImageView = (ImageView) findViewById(R.id.head_image);
        headImageView.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        setName();
    }

    /**
     * The head image closes the drawer and opens account info. The left title button refreshes the
     * menu before opening the drawer.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image:
                dl.close(true);
                Intent intent = new Intent(this, AccountInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.imgbtn_left:// 点击了去设置页面
                mAdapter.notifyDataSetChanged();
                dl.open(true);


                break;
        }
    }

    // 关于fragment跳转的集中处理
    @Override
    protected void addFragment(FrgItem frag) {
        // Creates the fragment for an index and adds it to fragmentRoot under frag.name, so
        // findFragmentByTag(name) finds it later. Every index in items has a case. An unknown
        // index commits an empty transaction.
        FragmentTransaction ft = getFmgr().beginTransaction();
        switch (frag.index) {// home:跟布局

            case 1:
                HomeMapFragment main = new HomeMapFragment();
                ft.add(R.id.fragmentRoot, main, frag.name);
                break;
            case 12:
                AboutFragment about = new AboutFragment();
                ft.add(R.id.fragmentRoot, about, frag.name);
                break;
            case 20:
                FenceAlerFragment alarm = new FenceAlerFragment();
                alarm.setArguments(alarm.putTitle(getString(R.string.fence_alarm)));
                ft.add(R.id.fragmentRoot, alarm, frag.name);
                break;

            case 21: {

                SettingFragment setting = new SettingFragment();
                ft.add(R.id.fragmentRoot, setting, frag.name);

                break;
            }
            case 25:
                AlarmMsgListFragment alarm1 = new AlarmMsgListFragment();
                ft.add(R.id.fragmentRoot, alarm1, frag.name);
                break;

            case 26:
                //查询指令列表
                CommandListFragment vCommandListFragment = new CommandListFragment();
                vCommandListFragment.setArguments(vCommandListFragment.putTitle(getString(R.string.prompt_list)));
                ft.add(R.id.fragmentRoot, vCommandListFragment, frag.name);
                break;

            default:
                break;
        }
        ft.commit();
    }

    /**
     * Only positions before the last menu entry need a car. With the four items, positions 0 to 2
     * are checked and position 3 (About) is always allowed. If the car list is empty, it opens
     * CarListActivity with request code 111, shows a toast, and returns false.
     */
    private boolean hasImei(int position, int size) {
        boolean flag = true;
        if (position < size - 1) {
            if (GlobalParams.instance.mAllCarList.size() == 0) {
                startActivity(
                        CarListActivity.class, putTitle(getString(R.string.truck_car_list_title)), 111);
                toast(R.string.truck_none_car_list);
                flag = false;
            }
        }

        return flag;
    }

    @Override
    public void getPreFragment() {
        super.getPreFragment();
    }


    /**
     * The first press shows a hint and arms bQuit, and a Handler resets the flag after 2000 ms. A
     * press inside that window finishes the activity.
     */
    private void exitapp() {
        if (!bQuit) {
            bQuit = true;
            toast(R.string.exit_tips);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bQuit = false;
                }
            }, 2000);

        } else {
            finish();
        }
    }


    /**
     * An open drawer is closed first. If the home fragment exists but is hidden, the top
     * back-stack name is checked: any name from items returns to home. Otherwise the stack is
     * popped and the new top fragment is told it is visible. When home is visible or missing,
     * exitapp handles the press.
     */
    public void onBackPressed() {
        if (dl.getStatus() == DragLayout.Status.Open) {
            dl.close(true);
        } else if ((getFmgr().findFragmentByTag(items[0].name) != null)
                && !getFmgr().findFragmentByTag(items[0].name).isVisible()) {

            String name = getFmgr()
                    .getBackStackEntryAt(getFmgr().getBackStackEntryCount() - 1)
                    .getName();
            for (FrgItem s : items) {
                if (s.name.equals(name)) {
                    showFragment(1);
                    return;
                }
            }
            getFmgr().popBackStackImmediate();
            Fragment vf = getFmgr()
                    .findFragmentByTag(
                            getFmgr()
                                    .getBackStackEntryAt(
                                            getFmgr().getBackStackEntryCount() - 1)
                                    .getName());
            vf.onHiddenChanged(false);

        } else {
            exitapp();
        }

    }


    @Override
    public void onDestroy() {
        //app destroy时候，取消所有通知栏通知
        TujunApp.instance.setRuning(false);
        // Unregistering here pairs with registerReceiver in onCreate; afterwards every
        // notification from the app is cancelled.
        unregisterReceiver();
        clearNotify();
        super.onDestroy();
    }

    private void clearNotify() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * 注册广播 极光
     */
    private void registerReceiver() {
        // Listens only for the app's own ALARM_ACTION broadcast. The receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrator.tujun2.jpush.ALARM_ACTION");
        receiver = new MyReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterReceiver() {
        // The null check covers the case where no receiver was ever created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result of setTags from setJPushParams is not acted on.
     */
    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
    }

    /**
     * Redraws the side menu whenever an alarm broadcast arrives, so its entries reflect the new
     * alarm.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.talrator.tujun2.jpush.ALARM_ACTION")) {
                String type = intent.getStringExtra("type");
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
