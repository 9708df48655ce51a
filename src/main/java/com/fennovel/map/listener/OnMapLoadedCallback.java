/*
 * Callback contract invoked once a map has finished loading.
 */
package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
