// Stands in for the Google Play services client: what a pending call ends with.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
