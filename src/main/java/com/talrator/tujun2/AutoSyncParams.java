/*
 * Holds the name prefix and password constants for the auto-sync Wi-Fi hotspot.
 */
package com.talrator.tujun2;

public class AutoSyncParams {
    //自动同步wifi热点
    public final static String AUTO_AP_HEAD = "jimi_";
    public final static String AUTO_AP_PSWD = "12345678";

}
