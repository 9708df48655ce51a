/*
 * Application entry point. onCreate finds this process's name from the running processes and does
 * setup only in the process named after the package. That setup sets instance, creates the
 * folders, the database and push, reads the network state, builds GlobalParams and SharedPref,
 * records the screen size, starts the map, and requests one location fix into latLng. In any other
 * process instance stays null, so code that uses TujunApp.instance must run in the main process.
 */
package com.talrator.tujun2;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.C;
import com.talrator.tujun2.util.FileUtil;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TujunApp extends MultiDexApplication {

    /**
     * Null until onCreate runs in the main process.
     */
    public static TujunApp instance;

    /**
     * Written here and by NetBroadcastReceiver; listeners treat 0 as no network.
     */
    public static int mNetWorkState; // 当前网络状态
    private GlobalParams mGlobalParams;
    private SharedPref mSharedPref;
    public static DbUtils db;
    /**
     * Set by MainActivity's onCreate and onDestroy.
     */
    private boolean mRuning = false;
    //坐标点
    public static MyLatLng latLng;
    public int CAMERA = 1;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();
        String processName = getProcessName(this,
                android.os.Process.myPid());
        LogUtil.log("startTime", "进程名称" + processName);
        // A null name means the pid was not found, so no setup runs.
        if (processName != null) {
            boolean defaultProcess = processName.equals(this.getPackageName());
            if (defaultProcess) {
                // Must be set before initData, because SharedPref and DbUtils read instance.
                instance = this;
                initData();
                MobclickAgent.setDebugMode(false);
                LogUtil.log("App------onCreate");
                Map.init(this.getApplicationContext());//初始化地图组件
                //初始化定位信息
                new MyLocation(this, new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng pMyLatLng,String pAddress) {
                        // The address is copied onto the location object, so readers get both from
                        // one field.
                        latLng = pMyLatLng;
                        latLng.address = pAddress;
                    }
                }).onLocation();
            }

        }
        LogUtil.log("endTime", "onCreate耗时" + (System.currentTimeMillis() - startTime));
    }

    public void initData() {
        initDir();
        db = DbUtils.create(instance);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        mNetWorkState = NetUtil.getNetworkState(this);// 获取网络状态
        mGlobalParams = new GlobalParams(getApplicationContext());// 初始化全局变量
        mSharedPref = new SharedPref();
        screenWidth = AppUtil.getScreenWidth(instance);
        screenHeight = AppUtil.getScreenHeight(instance);
    }

    public void initDir() {
        FileUtil.initDir(C.invariant.VIDEO_DIR);
        FileUtil.initDir(C.invariant.PICTURE_DIR);
        FileUtil.initDir(C.invariant.FTP_DIR);

    }

    private void initFtp() {
    }

    public boolean isRuning() {
        return mRuning;
    }

    public void setRuning(boolean status) {
        mRuning = status;
    }

    /**
     * Matches the pid against the running process list. It returns null if that list is null or no
     * entry has the pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

}
