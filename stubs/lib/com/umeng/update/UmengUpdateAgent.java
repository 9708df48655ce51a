// Stand-in for Umeng's UmengUpdateAgent: checks the running versionCode against the system property umeng.update.latest; no network.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** The latest version code on offer; by default the running one, so there is no update. */
    public static final String LATEST_PROPERTY = "umeng.update.latest";
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_NONE_WIFI = 2;

    private static UmengUpdateListener sListener;
    private static boolean sOnlyWifi = true;

    /** The stand-in needs no manifest entries, so there is nothing to check. */
    public static void setUpdateCheckConfig(boolean pCheck) {
    }

    public static void setUpdateOnlyWifi(boolean pOnlyWifi) {
        sOnlyWifi = pOnlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener pListener) {
        sListener = pListener;
    }

    public static void update(Context pContext) {
        check(pContext);
    }

    public static void forceUpdate(Context pContext) {
        check(pContext);
    }

    /** Works out the status now and answers the listener set at that time on the main thread. */
    private static void check(final Context pContext) {
        final int vStatus;
        final UpdateResponse vResponse;
        if (sOnlyWifi && !onWifi(pContext)) {
            vStatus = STATUS_NONE_WIFI;
            vResponse = null;
        } else {
            int vCurrent;
            try {
                vCurrent = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            int vLatest = Integer.getInteger(LATEST_PROPERTY, vCurrent);
            vStatus = vLatest > vCurrent ? STATUS_YES : STATUS_NO;
            vResponse = new UpdateResponse(String.valueOf(vLatest));
        }
        final UmengUpdateListener vListener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (vListener != null) {
                    vListener.onUpdateReturned(vStatus, vResponse);
                }
                // like the real agent, an update on offer pops up its dialog by itself
                if (vStatus == STATUS_YES) {
                    showUpdateDialog(pContext, vResponse);
                }
            }
        });
    }

    /** Offers the newer version; there is nothing to download here, so either button just closes it. */
    private static void showUpdateDialog(Context pContext, UpdateResponse pResponse) {
        new AlertDialog.Builder(pContext).setTitle("New version " + pResponse.version)
                .setMessage("A newer version is available. Update now?")
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
    }

    private static boolean onWifi(Context pContext) {
        ConnectivityManager vManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vInfo = vManager.getActiveNetworkInfo();
        return vInfo != null && vInfo.isConnected() && vInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
