/*
 * Reacts to connectivity-change broadcasts by storing the new state in TujunApp.mNetWorkState and
 * telling each registered listener whether it is non-zero. Listeners live in a static list shared
 * by every receiver instance. Adding one listener twice makes it get called twice.
 */
package com.talrator.tujun2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrator.tujun2.util.NetUtil;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Iterated with for-each in onReceive, so a listener must not register or unregister from
     * inside onNetChange.
     */
    private static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();
    private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果相等的话就说明网络状态发生了变化
        if (intent.getAction().equals(NET_CHANGE_ACTION)) {
            //获取网络的类型
            TujunApp.mNetWorkState = NetUtil.getNetworkState(TujunApp.instance);
            if (mListeners.size() > 0)// 通知已注册的监听
            {
                for (netEventHandler lis : mListeners) {
                    //判断类型
                    lis.onNetChange(TujunApp.mNetWorkState != 0);
                }
            }
        }
    }

    /**
     * 注册网络状态的接口
     *
     * @param listener
     */
    public static void registerStateChangeListener(netEventHandler listener) {
        // Listeners stay in the static list until unregisterStateChangeListener is called.
        mListeners.add(listener);
    }


    /**
     * 监听网络状态变化接口
     *
     */
    public interface netEventHandler {
        public void onNetChange(boolean isConnecting);
    }

    public static void unregisterStateChangeListener(netEventHandler listener) {
        mListeners.remove(listener);
    }
}
