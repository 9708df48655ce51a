// Stands in for the Google Maps client: control and gesture settings, taken and ignored (this map draws no controls).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean pEnabled) {
    }

    public void setMyLocationButtonEnabled(boolean pEnabled) {
    }

    public void setRotateGesturesEnabled(boolean pEnabled) {
    }
}
