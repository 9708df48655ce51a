package com.talrator.tujun2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    /**
     * The type of the connected network: 0 when there is none.
     */
    public static int getNetworkState(Context pContext) {
        ConnectivityManager vManager = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vInfo = vManager == null ? null : vManager.getActiveNetworkInfo();
        if (vInfo == null || !vInfo.isConnected()) {
            return NETWORK_NONE;
        }
        return vInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
