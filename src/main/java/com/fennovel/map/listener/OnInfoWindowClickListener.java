/*
 * A single-method callback that receives the MyMarker wrapper, not the Google marker.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

public interface OnInfoWindowClickListener {
    void onInfoWindowClick(MyMarker marker);
}
