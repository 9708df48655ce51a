package com.talrator.tujun2.map;

import com.fennovel.map.MyCameraPosition;

public interface OnCameraChangeListener {
    void onCameraChange(MyCameraPosition position);
}
