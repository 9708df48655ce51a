/*
 * Builds Google Maps PolylineOptions from this package's types. Width, color and points are set on
 * the wrapped options, and each setter returns this so calls chain.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MyPolylineOptions {

    PolylineOptions mPolylineOptions;

    public MyPolylineOptions() {
        this.mPolylineOptions = new PolylineOptions();
    }


    public MyPolylineOptions width(float value) {
        this.mPolylineOptions.width(value);
        return  this;
    }

    public MyPolylineOptions color(int value) {
        this.mPolylineOptions.color(value);
        return  this;
    }

    /**
     * Unwraps each point to its Google LatLng in list order, then adds them in one call. A second
     * call appends more vertices, and a null list throws in the loop.
     */
    public MyPolylineOptions addAll(List<MyLatLng> listLatLng) {
        List<LatLng> googleList = new ArrayList<LatLng>();
        for (MyLatLng myLatLng : listLatLng) {
            googleList.add(myLatLng.mLatLng);
        }
        this.mPolylineOptions.addAll(googleList);
        return  this;
    }
}
