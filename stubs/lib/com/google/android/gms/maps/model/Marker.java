// Stands in for the Google Maps client: a marker on the map, drawn as its icon above its position.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private float mRotation;

    public Marker(GoogleMap pMap, MarkerOptions pOptions) {
        mMap = pMap;
        mPosition = pOptions.mPosition;
        mIcon = pOptions.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng pPosition) {
        mPosition = pPosition;
        mMap.invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setIcon(BitmapDescriptor pIcon) {
        mIcon = pIcon;
        mMap.invalidate();
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * Degrees clockwise around the icon's anchor, the middle of its bottom edge.
     */
    public void setRotation(float pRotation) {
        mRotation = pRotation;
        mMap.invalidate();
    }

    /** Used by the map to draw the marker; every marker is given an icon. */
    public Bitmap getIconBitmap(Resources pResources) {
        return mIcon.getBitmap(pResources);
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }

    public void remove() {
        mMap.remove(this);
    }
}
