// Stands in for the Google Maps client: a line on the map, drawn through its points in order.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    public Polyline(GoogleMap pMap, PolylineOptions pOptions) {
        mMap = pMap;
        mPoints = new ArrayList<LatLng>(pOptions.mPoints);
        mWidth = pOptions.mWidth;
        mColor = pOptions.mColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public void remove() {
        mMap.remove(this);
    }
}
