// Stands in for the Google Play services client: the outcome of a call; code 0 is success.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;
    public static final int TIMEOUT = 15;

    private final int mStatusCode;

    public Status(int pStatusCode) {
        mStatusCode = pStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
