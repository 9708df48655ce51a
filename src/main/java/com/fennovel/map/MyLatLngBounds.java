/*
 * Converts two MyLatLng corners into the Google LatLngBounds that MyCameraUpdate.newLatLngBounds
 * reads from the package-visible field.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The box spanned by two opposite corners, given in either order.
 */
public class MyLatLngBounds {
    LatLngBounds mLatLngBounds;

    public MyLatLngBounds(MyLatLng pCorner1, MyLatLng pCorner2) {
        // Taking the min and max on each axis makes corner order irrelevant: (31,121) and (30,122)
        // give southwest (30,121) and northeast (31,122).
        LatLng vSouthwest = new LatLng(Math.min(pCorner1.latitude, pCorner2.latitude),
                Math.min(pCorner1.longitude, pCorner2.longitude));
        LatLng vNortheast = new LatLng(Math.max(pCorner1.latitude, pCorner2.latitude),
                Math.max(pCorner1.longitude, pCorner2.longitude));
        mLatLngBounds = new LatLngBounds(vSouthwest, vNortheast);
    }
}
