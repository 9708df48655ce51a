package com.talrator.tujun2.util;

import android.util.Log;

/**
 * Debug logging. A null message is logged as "null" instead of throwing.
 */
public class LogUtil {
    private static final String TAG = "tujun";

    public static void log(String pMsg) {
        log(TAG, pMsg);
    }

    public static void log(String pTag, String pMsg) {
        Log.d(pTag, String.valueOf(pMsg));
    }
}
