// Stands in for the Google Maps client: the map's state, its listeners and its plain drawing (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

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
    private static final int MY_LOCATION_COLOR = 0xff4285f4;
    private static final int DEFAULT_MARKER_COLOR = 0xffea4335;
    private static final int CONTROL_ZOOM_IN = 0;
    private static final int CONTROL_ZOOM_OUT = 1;
    private static final int CONTROL_MY_LOCATION = 2;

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
        void onFinish();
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
    private Location mMyLocation;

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
     * There is no animation: the camera moves at once, then the callback finishes.
     */
    public void animateCamera(CameraUpdate pUpdate, int pDurationMs, CancelableCallback pCallback) {
        moveCamera(pUpdate);
        if (pCallback != null) {
            pCallback.onFinish();
        }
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
     * provider, is drawn as a dot and posted to the my-location listener.
     */
    public void setMyLocationEnabled(boolean pEnabled) {
        mMyLocationEnabled = pEnabled;
        reportMyLocation();
        invalidate();
    }

    // Used by Marker and Polyline

    public void showInfoWindow(Marker pMarker) {
        View vWindow = null;
        if (mInfoWindowAdapter != null) {
            vWindow = mInfoWindowAdapter.getInfoWindow(pMarker);
            if (vWindow == null) {
                vWindow = mInfoWindowAdapter.getInfoContents(pMarker);
            }
        }
        if (vWindow == null && pMarker.getTitle() != null) {
            TextView vTitle = new TextView(mView.getContext());
            vTitle.setText(pMarker.getTitle());
            vTitle.setTextColor(Color.BLACK);
            vTitle.setBackgroundColor(Color.WHITE);
            int vPadding = dp(8);
            vTitle.setPadding(vPadding, vPadding, vPadding, vPadding);
            vWindow = vTitle;
        }
        if (vWindow == null) {
            return;
        }
        vWindow.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
        vWindow.layout(0, 0, vWindow.getMeasuredWidth(), vWindow.getMeasuredHeight());
        mInfoWindow = vWindow;
        mInfoWindowMarker = pMarker;
        invalidate();
    }

    public void hideInfoWindow(Marker pMarker) {
        if (pMarker != null && pMarker == mInfoWindowMarker) {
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
     * A tap goes to the open info window, then the controls, then the topmost marker under it;
     * a tap on the bare map closes the info window.
     */
    void tap(int pX, int pY) {
        Projection vProjection = getProjection();
        if (mInfoWindow != null && infoWindowRect(vProjection).contains(pX, pY)) {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
            }
            return;
        }
        if (mUiSettings.isZoomControlsEnabled()) {
            if (controlRect(CONTROL_ZOOM_IN).contains(pX, pY)) {
                moveCamera(CameraUpdateFactory.zoomIn());
                return;
            }
            if (controlRect(CONTROL_ZOOM_OUT).contains(pX, pY)) {
                moveCamera(CameraUpdateFactory.zoomOut());
                return;
            }
        }
        if (isMyLocationButtonShown() && controlRect(CONTROL_MY_LOCATION).contains(pX, pY)) {
            if (mMyLocation != null) {
                moveCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude())));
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

        mPaint.setStyle(Paint.Style.FILL);
        if (mMyLocationEnabled && mMyLocation != null) {
            Point vPoint = vProjection.toScreenLocation(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
            mPaint.setColor(MY_LOCATION_COLOR);
            pCanvas.drawCircle(vPoint.x, vPoint.y, dp(7), mPaint);
        }

        for (Marker vMarker : mMarkers) {
            Rect vRect = markerRect(vMarker, vProjection);
            pCanvas.save();
            pCanvas.rotate(vMarker.getRotation(), vRect.centerX(), vRect.bottom);
            Bitmap vIcon = vMarker.getIconBitmap(mView.getResources());
            if (vIcon != null) {
                pCanvas.drawBitmap(vIcon, vRect.left, vRect.top, null);
            } else {
                mPaint.setColor(DEFAULT_MARKER_COLOR);
                pCanvas.drawCircle(vRect.centerX(), vRect.centerY(), vRect.width() / 2f, mPaint);
            }
            pCanvas.restore();
        }

        if (mInfoWindow != null) {
            Rect vRect = infoWindowRect(vProjection);
            pCanvas.save();
            pCanvas.translate(vRect.left, vRect.top);
            mInfoWindow.draw(pCanvas);
            pCanvas.restore();
        }

        if (mUiSettings.isZoomControlsEnabled()) {
            drawControl(pCanvas, CONTROL_ZOOM_IN);
            drawControl(pCanvas, CONTROL_ZOOM_OUT);
        }
        if (isMyLocationButtonShown()) {
            drawControl(pCanvas, CONTROL_MY_LOCATION);
        }
    }

    private void drawControl(Canvas pCanvas, int pControl) {
        Rect vRect = controlRect(pControl);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        pCanvas.drawRect(vRect, mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeWidth(dp(2));
        float vArm = vRect.width() / 4f;
        if (pControl == CONTROL_MY_LOCATION) {
            pCanvas.drawCircle(vRect.centerX(), vRect.centerY(), vArm, mPaint);
            return;
        }
        pCanvas.drawLine(vRect.centerX() - vArm, vRect.centerY(), vRect.centerX() + vArm, vRect.centerY(), mPaint);
        if (pControl == CONTROL_ZOOM_IN) {
            pCanvas.drawLine(vRect.centerX(), vRect.centerY() - vArm, vRect.centerX(), vRect.centerY() + vArm, mPaint);
        }
    }

    /** Zoom in above zoom out at the bottom right; the my-location button at the top right. */
    private Rect controlRect(int pControl) {
        int vSize = dp(40);
        int vMargin = dp(12);
        int vRight = getWidth() - vMargin;
        if (pControl == CONTROL_MY_LOCATION) {
            return new Rect(vRight - vSize, vMargin, vRight, vMargin + vSize);
        }
        int vBottom = getHeight() - vMargin - (pControl == CONTROL_ZOOM_IN ? vSize : 0);
        return new Rect(vRight - vSize, vBottom - vSize, vRight, vBottom);
    }

    private boolean isMyLocationButtonShown() {
        return mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled();
    }

    private Rect markerRect(Marker pMarker, Projection pProjection) {
        Point vPoint = pProjection.toScreenLocation(pMarker.getPosition());
        Bitmap vIcon = pMarker.getIconBitmap(mView.getResources());
        int vWidth = vIcon != null ? vIcon.getWidth() : dp(20);
        int vHeight = vIcon != null ? vIcon.getHeight() : dp(20);
        return new Rect(vPoint.x - vWidth / 2, vPoint.y - vHeight, vPoint.x - vWidth / 2 + vWidth, vPoint.y);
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
                mMyLocation = vLocation;
                invalidate();
                if (mMyLocationEnabled && mOnMyLocationChangeListener != null) {
                    mOnMyLocationChangeListener.onMyLocationChange(vLocation);
                }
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

    private int dp(int pDp) {
        return Math.round(pDp * mView.getResources().getDisplayMetrics().density);
    }
}
