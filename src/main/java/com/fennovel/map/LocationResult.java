/*
 * Only public fields with no defaults and no logic; callers set and read them directly.
 */
package com.fennovel.map;

public class LocationResult {
    public String address;
    public MyLatLng latLng;
    public String keywords;
    public String distance;
}
