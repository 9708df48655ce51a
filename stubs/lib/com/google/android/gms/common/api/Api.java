// Stands in for the Google Play services client: names an API that a client is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String pName) {
        mName = pName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
