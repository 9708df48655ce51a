package com.fennovel.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * Holds one camera move. Each method replaces the move held by this object and returns this, so a
 * caller may ignore the result and pass the object itself to the map.
 */
public class MyCameraUpdate {
    CameraUpdate mCameraUpdate;

    public MyCameraUpdate() {
    }

    public MyCameraUpdate zoomTo(float pZoom) {
        mCameraUpdate = CameraUpdateFactory.zoomTo(pZoom);
        return this;
    }

    public MyCameraUpdate zoomIn() {
        mCameraUpdate = CameraUpdateFactory.zoomIn();
        return this;
    }

    public MyCameraUpdate zoomOut() {
        mCameraUpdate = CameraUpdateFactory.zoomOut();
        return this;
    }

    public MyCameraUpdate newLatLng(MyLatLng pMyLatLng) {
        mCameraUpdate = CameraUpdateFactory.newLatLng(pMyLatLng.mLatLng);
        return this;
    }

    public MyCameraUpdate newLatLngZoom(MyLatLng pMyLatLng, float pZoom) {
        mCameraUpdate = CameraUpdateFactory.newLatLngZoom(pMyLatLng.mLatLng, pZoom);
        return this;
    }

    /**
     * Fits the bounds to the map view with no padding; Map.setCenter zooms out afterwards for a
     * margin.
     */
    public MyCameraUpdate newLatLngBounds(MyLatLngBounds pMyLatLngBounds) {
        mCameraUpdate = CameraUpdateFactory.newLatLngBounds(pMyLatLngBounds.mLatLngBounds, 0);
        return this;
    }
}
