// Stand-in for JPush's JPushInterface: keeps the push state and tags on this device; no push service or network.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPush";

    private static boolean sDebug;
    private static boolean sStopped;

    public static void setDebugMode(boolean pDebug) {
        sDebug = pDebug;
    }

    public static void init(Context pContext) {
        log("init " + pContext.getPackageName());
    }

    public static void stopPush(Context pContext) {
        sStopped = true;
        log("push stopped");
    }

    public static void resumePush(Context pContext) {
        sStopped = false;
        log("push resumed");
    }

    /** Sets the device's tags (null: none) and reports them to pCallback on the main thread. */
    public static void setTags(Context pContext, Set<String> pTags, final TagAliasCallback pCallback) {
        final Set<String> vTags = Collections.unmodifiableSet(
                pTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(pTags));
        log("tags " + vTags + (sStopped ? " (push stopped)" : ""));
        if (pCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pCallback.gotResult(0, null, vTags);
            }
        });
    }

    private static void log(String pMessage) {
        if (sDebug) {
            Log.d(TAG, pMessage);
        }
    }
}
