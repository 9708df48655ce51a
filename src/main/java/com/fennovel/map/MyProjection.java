package com.fennovel.map;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

/**
 * Screen points for map positions. mProjection stays null until the map is ready.
 */
public class MyProjection {
    public Projection mProjection;

    public MyProjection() {
    }

    public Point toScreenLocation(MyLatLng pMyLatLng) {
        return mProjection.toScreenLocation(pMyLatLng.mLatLng);
    }
}
