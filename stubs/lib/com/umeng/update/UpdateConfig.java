// Stand-in for Umeng's UpdateConfig: the update check's debug logging switch; the stand-in logs nothing.
package com.umeng.update;

public class UpdateConfig {

    public static void setDebug(boolean pDebug) {
    }
}
