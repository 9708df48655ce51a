/*
 * Wraps a Google CameraPosition in a package-visible field; the constructor sets nothing.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.CameraPosition;

public class MyCameraPosition {
    CameraPosition mCameraPosition;

    public MyCameraPosition() {
    }
}
