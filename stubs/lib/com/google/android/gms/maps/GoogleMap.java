// Stands in for the Google Maps client: the map's state, its listeners and its plain drawing (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept by a MapView, which draws it and hands it taps and drags. Markers are drawn as their icons
 * with the middle of the bottom edge on their position, and the open info window sits above that.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private static final int LAND_COLOR = 0xffeae6dc;
    private static final int SATELLITE_COLOR = 0xff4a5a44;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker pMarker);

        View getInfoContents(Marker pMarker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker pMarker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition pPosition);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map centre the marker and open its window. */
        boolean onMarkerClick(Marker pMarker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location pLocation);
    }

    public interface CancelableCallback {
    }

    private final MapView mView;
    private final Handler mHandler;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private boolean mMyLocationEnabled;
    private boolean mResumed;

    GoogleMap(MapView pView, Handler pHandler) {
        mView = pView;
        mHandler = pHandler;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int pType) {
        mMapType = pType;
        invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight());
    }

    /**
     * Applies the update at once and tells the camera-change listener.
     */
    public void moveCamera(CameraUpdate pUpdate) {
        CameraPosition vCamera = pUpdate.apply(mCamera, getWidth(), getHeight());
        float vZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, vCamera.zoom));
        mCamera = new CameraPosition(vCamera.target, vZoom);
        invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * There is no animation: the camera moves at once (callers pass no callback).
     */
    public void animateCamera(CameraUpdate pUpdate, int pDurationMs, CancelableCallback pCallback) {
        moveCamera(pUpdate);
    }

    public Marker addMarker(MarkerOptions pOptions) {
        Marker vMarker = new Marker(this, pOptions);
        mMarkers.add(vMarker);
        invalidate();
        return vMarker;
    }

    public Polyline addPolyline(PolylineOptions pOptions) {
        Polyline vPolyline = new Polyline(this, pOptions);
        mPolylines.add(vPolyline);
        invalidate();
        return vPolyline;
    }

    /**
     * Removes every marker and polyline and closes the info window.
     */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mInfoWindow = null;
        mInfoWindowMarker = null;
        invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter pAdapter) {
        mInfoWindowAdapter = pAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener pListener) {
        mOnInfoWindowClickListener = pListener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener pListener) {
        mOnCameraChangeListener = pListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener pListener) {
        mOnMarkerClickListener = pListener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener pListener) {
        mOnMyLocationChangeListener = pListener;
    }

    /**
     * The callback runs once, posted, as soon as the view has been laid out.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback pCallback) {
        mOnMapLoadedCallback = pCallback;
        postMapLoaded();
    }

    /**
     * While enabled and resumed, the last known fix of the GPS provider, else of the network
     * provider, is posted to the my-location listener (callers set it first).
     */
    public void setMyLocationEnabled(boolean pEnabled) {
        mMyLocationEnabled = pEnabled;
        reportMyLocation();
    }

    // Used by Marker and Polyline

    /**
     * The window is the adapter's getInfoWindow view; without an adapter none opens. As on a device,
     * the map lays it out for its picture after the caller's turn, so a touch that re-shows the
     * window is still handed on through the window the finger came down on.
     */
    public void showInfoWindow(Marker pMarker) {
        final View vWindow = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(pMarker);
        if (vWindow == null) {
            return;
        }
        mInfoWindow = vWindow;
        mInfoWindowMarker = pMarker;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                vWindow.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
                vWindow.layout(0, 0, vWindow.getMeasuredWidth(), vWindow.getMeasuredHeight());
                invalidate();
            }
        });
    }

    public void hideInfoWindow(Marker pMarker) {
        if (pMarker == mInfoWindowMarker) {
            mInfoWindow = null;
            mInfoWindowMarker = null;
            invalidate();
        }
    }

    public boolean isInfoWindowShown(Marker pMarker) {
        return pMarker == mInfoWindowMarker;
    }

    public void remove(Marker pMarker) {
        mMarkers.remove(pMarker);
        hideInfoWindow(pMarker);
        invalidate();
    }

    public void remove(Polyline pPolyline) {
        mPolylines.remove(pPolyline);
        invalidate();
    }

    public void invalidate() {
        mView.postInvalidate();
    }

    // Used by MapView

    void setResumed(boolean pResumed) {
        mResumed = pResumed;
        reportMyLocation();
    }

    void postMapLoaded() {
        if (mOnMapLoadedCallback != null && mView.getWidth() > 0) {
            final OnMapLoadedCallback vCallback = mOnMapLoadedCallback;
            mOnMapLoadedCallback = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    vCallback.onMapLoaded();
                }
            });
        }
    }

    /** Follows the finger: the point under it moves by the given pixels. */
    void pan(float pDx, float pDy) {
        Point vCentre = new Point(Math.round(getWidth() / 2f - pDx), Math.round(getHeight() / 2f - pDy));
        moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(vCentre)));
    }

    /**
     * A tap goes to the open info window, then the topmost marker under it; a tap on the bare map
     * closes the info window.
     */
    void tap(int pX, int pY) {
        Projection vProjection = getProjection();
        if (mInfoWindow != null && infoWindowRect(vProjection).contains(pX, pY)) {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
            }
            return;
        }
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker vMarker = mMarkers.get(i);
            if (markerRect(vMarker, vProjection).contains(pX, pY)) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(vMarker)) {
                    moveCamera(CameraUpdateFactory.newLatLng(vMarker.getPosition()));
                    vMarker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow(mInfoWindowMarker);
    }

    void draw(Canvas pCanvas) {
        pCanvas.drawColor(mMapType == MAP_TYPE_HYBRID ? SATELLITE_COLOR : LAND_COLOR);
        Projection vProjection = getProjection();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline vPolyline : mPolylines) {
            List<LatLng> vPoints = vPolyline.getPoints();
            Path vPath = new Path();
            for (int i = 0; i < vPoints.size(); i++) {
                Point vPoint = vProjection.toScreenLocation(vPoints.get(i));
                if (i == 0) {
                    vPath.moveTo(vPoint.x, vPoint.y);
                } else {
                    vPath.lineTo(vPoint.x, vPoint.y);
                }
            }
            mPaint.setColor(vPolyline.getColor());
            mPaint.setStrokeWidth(vPolyline.getWidth());
            pCanvas.drawPath(vPath, mPaint);
        }

        for (Marker vMarker : mMarkers) {
            Rect vRect = markerRect(vMarker, vProjection);
            pCanvas.save();
            pCanvas.rotate(vMarker.getRotation(), vRect.centerX(), vRect.bottom);
            pCanvas.drawBitmap(vMarker.getIconBitmap(mView.getResources()), vRect.left, vRect.top, null);
            pCanvas.restore();
        }

        if (mInfoWindow != null) {
            Rect vRect = infoWindowRect(vProjection);
            pCanvas.save();
            pCanvas.translate(vRect.left, vRect.top);
            mInfoWindow.draw(pCanvas);
            pCanvas.restore();
        }
    }

    private Rect markerRect(Marker pMarker, Projection pProjection) {
        Point vPoint = pProjection.toScreenLocation(pMarker.getPosition());
        Bitmap vIcon = pMarker.getIconBitmap(mView.getResources());
        int vLeft = vPoint.x - vIcon.getWidth() / 2;
        return new Rect(vLeft, vPoint.y - vIcon.getHeight(), vLeft + vIcon.getWidth(), vPoint.y);
    }

    /** The window's bottom edge is centred on the top of its marker's icon. */
    private Rect infoWindowRect(Projection pProjection) {
        Rect vMarker = markerRect(mInfoWindowMarker, pProjection);
        int vLeft = vMarker.centerX() - mInfoWindow.getWidth() / 2;
        int vTop = vMarker.top - mInfoWindow.getHeight();
        return new Rect(vLeft, vTop, vLeft + mInfoWindow.getWidth(), vMarker.top);
    }

    private void reportMyLocation() {
        if (!mMyLocationEnabled || !mResumed) {
            return;
        }
        LocationManager vManager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location vFix = vManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (vFix == null) {
            vFix = vManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (vFix == null) {
            return;
        }
        final Location vLocation = vFix;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnMyLocationChangeListener.onMyLocationChange(vLocation);
            }
        });
    }

    /** The view's size, or the screen's before the view has been laid out. */
    private int getWidth() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }
}
