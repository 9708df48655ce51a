/*
 * Defines the operations that a map implementation offers to the activity that hosts it. The host
 * calls create to obtain the map View, and forwards its own resume, pause, destroy, save-state and
 * low-memory events to the matching methods. It then draws car markers and polylines, moves or
 * animates the camera, and recentres on the current location. It also resolves a car's address
 * asynchronously through OnGetAddressCallback.
 */
package com.talrator.tujun2.map;

import android.os.Bundle;
import android.view.View;

import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;

public interface IMap {

    View create(BaseActivity activity, Bundle savedInstanceState);
    MyMarker addMarker(MyMarkerOptions options, ATParams.Car car);
    MyPolyline addPolyline(MyPolylineOptions options);
    void setOnMapReadyCallback(OnMapReadyCallback onMapReady);
    void moveCamera(MyCameraUpdate update);
    void animateCamera(MyCameraUpdate update);
    void clear();
    void location();
    float getMaxZoomLevel();
    void onResume();
    void onPause();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onLowMemory();
    boolean isNull();
    void getAddress(ATParams.Car car, OnGetAddressCallback callback);
    void showWindowInfo(MyLatLng latLng);
}
