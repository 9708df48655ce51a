package com.fennovel.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

/**
 * A marker on the map. Serializable because a car keeps its marker; the Google marker itself is not
 * written, so a read-back copy no longer drives anything on the map.
 */
public class MyMarker implements Serializable {
    private static final long serialVersionUID = 1L;
    transient Marker mMarker;
    MyLatLng mMyLatLng;

    public MyMarker() {
    }

    public void setPosition(MyLatLng pMyLatLng) {
        mMyLatLng = pMyLatLng;
        mMarker.setPosition(pMyLatLng.mLatLng);
    }

    public MyLatLng getPosition() {
        LatLng vLatLng = mMarker.getPosition();
        return new MyLatLng(vLatLng.latitude, vLatLng.longitude);
    }

    public void setTitle(String pTitle) {
        mMarker.setTitle(pTitle);
    }

    public String getTitle() {
        return mMarker.getTitle();
    }

    public void setIcon(MyBitmapDescriptor pIcon) {
        mMarker.setIcon(pIcon.mBitmapDescriptor);
    }

    public void setRotation(float pRotation) {
        mMarker.setRotation(pRotation);
    }

    public void showInfoWindow() {
        mMarker.showInfoWindow();
    }

    public void hideInfoWindow() {
        mMarker.hideInfoWindow();
    }

    public boolean isInfoWindowShown() {
        return mMarker != null && mMarker.isInfoWindowShown();
    }

    public void remove() {
        mMarker.remove();
    }
}
