// Stands in for the Google Maps client: a change of the camera, worked out when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, from the current camera and the map view's size in pixels.
     * The map clamps the zoom afterwards.
     */
    abstract CameraPosition apply(CameraPosition pCamera, int pWidth, int pHeight);
}
