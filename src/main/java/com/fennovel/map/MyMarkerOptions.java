/*
 * Wraps a Google Maps MarkerOptions and fills it from this package's own point and icon types.
 * Each setter returns this so calls chain, and callers read mMarkerOptions directly afterwards.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.MarkerOptions;

public class MyMarkerOptions {

    public MarkerOptions mMarkerOptions;

    public MyMarkerOptions() {
        this.mMarkerOptions = new MarkerOptions();
    }


    public MyMarkerOptions position(MyLatLng position) {
        mMarkerOptions.position(position.mLatLng);
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor icon) {
        mMarkerOptions.icon(icon.mBitmapDescriptor);
        return this;
    }

}
