package com.talrator.tujun2.map;

import com.fennovel.map.MyLatLng;

public class Location {
    public String address;
    public MyLatLng latLng;
    public String keywords;
    public String distance;
}
