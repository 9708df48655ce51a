package com.talrator.tujun2.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennovel.map.Map;
import com.fennovel.map.MyMarker;

/**
 * Holds the map view. The map draws an info window as a picture, so its buttons get no touches of
 * their own; this layout hands each touch that falls on the open window to the window's view, whose
 * OnInfoWindowElemTouchListeners then fire. The map view is expected to fill this layout.
 */
public class MapWrapperLayout extends RelativeLayout {
    private Map mMap;
    /**
     * Height in pixels between the marker's point and the bottom of its info window (the marker
     * icon's height).
     */
    private int mBottomOffsetPixels;
    private MyMarker mMarker;
    private View mInfoWindow;

    public MapWrapperLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void init(Map pMap, int pBottomOffsetPixels) {
        this.mMap = pMap;
        this.mBottomOffsetPixels = pBottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(MyMarker pMarker, View pInfoWindow) {
        this.mMarker = pMarker;
        this.mInfoWindow = pInfoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean vHandled = false;
        if (mMarker != null && mMarker.isInfoWindowShown()) {
            // The window is centred above the marker, its bottom edge mBottomOffsetPixels above
            // the marker's point; move the touch into the window's own coordinates.
            Point vPoint = mMap.getProjection().toScreenLocation(mMarker.getPosition());
            MotionEvent vEvent = MotionEvent.obtain(ev);
            vEvent.offsetLocation(-vPoint.x + mInfoWindow.getWidth() / 2f,
                    -vPoint.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
            vHandled = mInfoWindow.dispatchTouchEvent(vEvent);
            vEvent.recycle();
        }
        return vHandled || super.dispatchTouchEvent(ev);
    }
}
