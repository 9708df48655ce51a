/*
 * A no-argument callback; PlaybackMapActivity implements it to create its icons and draw the
 * track.
 */
package com.fennovel.map.listener;

public interface OnMapReadyCallback {
    void onMapReady();
}
