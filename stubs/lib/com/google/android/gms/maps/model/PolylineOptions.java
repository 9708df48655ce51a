// Stands in for the Google Maps client: what a new polyline starts with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<LatLng>();
    float mWidth = 10f;
    int mColor = 0xff000000;

    public PolylineOptions width(float pWidth) {
        mWidth = pWidth;
        return this;
    }

    public PolylineOptions color(int pColor) {
        mColor = pColor;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> pPoints) {
        for (LatLng vPoint : pPoints) {
            mPoints.add(vPoint);
        }
        return this;
    }
}
