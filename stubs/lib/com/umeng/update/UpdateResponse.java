// Stand-in for Umeng's UpdateResponse: what an update check found.
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    /** The latest version code, as text. */
    public final String version;

    public UpdateResponse(boolean pHasUpdate, String pVersion) {
        hasUpdate = pHasUpdate;
        version = pVersion;
    }
}
