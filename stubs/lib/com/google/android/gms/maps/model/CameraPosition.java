// Stands in for the Google Maps client: where the camera looks (the view's centre) and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng pTarget, float pZoom) {
        target = pTarget;
        zoom = pZoom;
    }
}
