// Stand-in for JPush's JPushInterface: there is no push service here; setTags answers success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setDebugMode(boolean pDebug) {
    }

    public static void init(Context pContext) {
    }

    public static void stopPush(Context pContext) {
    }

    public static void resumePush(Context pContext) {
    }

    /** Reports the tags (null: none) as set to pCallback on the main thread. */
    public static void setTags(Context pContext, final Set<String> pTags, final TagAliasCallback pCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pCallback.gotResult(0, null, pTags);
            }
        });
    }
}
