// Stands in for the Google Maps client: which controls the map shows and which gestures it takes.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    // Kept for the caller only: this map has no rotate gesture.
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean pEnabled) {
        mZoomControlsEnabled = pEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean pEnabled) {
        mMyLocationButtonEnabled = pEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setRotateGesturesEnabled(boolean pEnabled) {
        mRotateGesturesEnabled = pEnabled;
    }
}
