/*
 * Gives Google Maps' location change listener a name in this package, adding no methods.
 */
package com.fennovel.map.listener;

import com.google.android.gms.maps.GoogleMap;

public interface OnMyLocationListener extends GoogleMap.OnMyLocationChangeListener{
}
