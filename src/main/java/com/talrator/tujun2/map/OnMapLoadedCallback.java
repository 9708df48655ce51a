package com.talrator.tujun2.map;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
