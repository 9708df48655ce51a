// Stand-in for Umeng's UmengUpdateListener: the answer to an update check.
package com.umeng.update;

public interface UmengUpdateListener {

    /** pUpdateStatus: 0 an update is out, 1 none, 2 not on Wi-Fi while the check is Wi-Fi only. */
    void onUpdateReturned(int pUpdateStatus, UpdateResponse pUpdateResponse);
}
