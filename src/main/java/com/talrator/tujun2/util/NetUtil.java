/*
 * Reports whether the device has a connected active network, as 1 or 0.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * 1 while a network is connected, else 0.
     */
    public static int getNetworkState(Context pContext) {
        NetworkInfo vInfo = ((ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return vInfo != null && vInfo.isConnected() ? 1 : 0;
    }
}
