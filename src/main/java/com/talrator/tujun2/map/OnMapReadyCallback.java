package com.talrator.tujun2.map;

public interface OnMapReadyCallback {
    void onMapReady();
}
