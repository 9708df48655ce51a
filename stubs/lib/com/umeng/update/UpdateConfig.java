// Stand-in for Umeng's UpdateConfig: the update check's debug logging switch.
package com.umeng.update;

public class UpdateConfig {
    private static boolean sDebug;

    public static void setDebug(boolean pDebug) {
        sDebug = pDebug;
    }

    static boolean isDebug() {
        return sDebug;
    }
}
