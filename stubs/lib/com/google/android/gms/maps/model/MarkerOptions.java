// Stands in for the Google Maps client: what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng pPosition) {
        mPosition = pPosition;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor pIcon) {
        mIcon = pIcon;
        return this;
    }
}
