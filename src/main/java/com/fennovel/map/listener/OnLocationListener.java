package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

/**
 * Told the phone's position and its address once the address lookup has answered.
 */
public interface OnLocationListener {
    void onLocationResult(MyLatLng latLng, String address);
}
