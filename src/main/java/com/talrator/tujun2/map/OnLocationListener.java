/*
 * Callback contract that receives a resolved location as a latitude/longitude value.
 */
package com.talrator.tujun2.map;

import com.fennovel.map.MyLatLng;

public interface OnLocationListener {
    void onLocationResult(MyLatLng latLng);
}
