/*
 * Holds a Google Maps Polyline so it can be removed from the map.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.Polyline;

public class MyPolyline {
    Polyline mPolyline;


    public void remove() {
        this.mPolyline.remove();
    }
}
