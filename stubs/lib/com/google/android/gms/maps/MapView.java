// Stands in for the Google Maps client: the view that holds, draws and drives a GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The host forwards its lifecycle: onCreate before getMapAsync, then onResume, onPause and
 * onDestroy. A tap goes to the map's info window and markers; a drag pans the map.
 */
public class MapView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap mMap;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setWillNotDraw(false);
        mMap = new GoogleMap(this, mHandler);
        mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
    }

    /**
     * Nothing is restored: the screens set their camera again once the map is ready.
     */
    public void onCreate(Bundle pSavedInstanceState) {
    }

    /**
     * The map is handed over on the main thread, after the current message.
     */
    public void getMapAsync(final OnMapReadyCallback pCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pCallback.onMapReady(mMap);
            }
        });
    }

    public void onResume() {
        mMap.setResumed(true);
    }

    public void onPause() {
        mMap.setResumed(false);
    }

    /**
     * Drops what is still posted: map handovers, map-loaded calls and location reports.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
        // No tiles are cached here; the markers' icons are still in use.
    }

    public void onSaveInstanceState(Bundle pOutState) {
    }

    @Override
    protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
        super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
        mMap.postMapLoaded();
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        super.onDraw(pCanvas);
        mMap.draw(pCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        switch (pEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = pEvent.getX();
                mDownY = mLastY = pEvent.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(pEvent.getX() - mDownX, pEvent.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mMap.pan(pEvent.getX() - mLastX, pEvent.getY() - mLastY);
                    mLastX = pEvent.getX();
                    mLastY = pEvent.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.tap(Math.round(pEvent.getX()), Math.round(pEvent.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(pEvent);
        }
    }
}
