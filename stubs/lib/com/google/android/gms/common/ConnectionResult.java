// Stands in for the Google Play services client: why a connection failed (this stand-in never fails).
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
