/*
 * Callback contract through which a map reports a new camera position.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyCameraPosition;

public interface OnCameraChangeListener {
    void onCameraChange(MyCameraPosition position);
}
