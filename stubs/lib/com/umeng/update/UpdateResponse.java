// Stand-in for Umeng's UpdateResponse: what an update check found.
package com.umeng.update;

public class UpdateResponse {
    /** The latest version code, as text. */
    public final String version;

    public UpdateResponse(String pVersion) {
        version = pVersion;
    }
}
