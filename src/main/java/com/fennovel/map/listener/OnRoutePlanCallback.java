package com.fennovel.map.listener;

/**
 * onSuccess when the directions answer arrives, onFailure when it fails or cannot be read.
 */
public interface OnRoutePlanCallback {
    void onSuccess();

    void onFailure();
}
