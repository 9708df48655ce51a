package com.talrator.tujun2.util;

import android.graphics.Point;
import android.view.View;

import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * Fits the camera to the points; null entries (e.g. an unknown phone position) are skipped.
     */
    public static void setLatLngBounds(List<MyLatLng> pPoints, Map pMap) {
        List<MyLatLng> vPoints = new ArrayList<MyLatLng>();
        for (MyLatLng vPoint : pPoints) {
            if (vPoint != null) {
                vPoints.add(vPoint);
            }
        }
        if (vPoints.size() > 0 && !pMap.isNull()) {
            pMap.setCenter(vPoints);
        }
    }

    /**
     * Moves the camera so that the info window opened above the marker at pLatLng sits in the
     * middle of the map.
     */
    public static void moveMapWindowCenter(Map pMap, MyLatLng pLatLng, View pWindow, int pMarkerHeight) {
        if (pLatLng == null || pMap.isNull()) {
            return;
        }
        MyProjection vProjection = pMap.getProjection();
        if (pWindow.getHeight() == 0) {
            pWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        int vWindowHeight = pWindow.getHeight() > 0 ? pWindow.getHeight() : pWindow.getMeasuredHeight();
        // Pixels per degree of latitude around the point, taken from the projection.
        Point vBase = vProjection.toScreenLocation(pLatLng);
        Point vNorth = vProjection.toScreenLocation(new MyLatLng(pLatLng.latitude + 0.01, pLatLng.longitude));
        int vPixels = vBase.y - vNorth.y;
        if (vPixels == 0) {
            return;
        }
        double vLift = (pMarkerHeight + vWindowHeight / 2.0) * 0.01 / vPixels;
        pMap.animateCamera(new MyCameraUpdate().newLatLng(
                new MyLatLng(pLatLng.latitude + vLift, pLatLng.longitude)));
    }

    /**
     * Switches between the normal and the satellite map; the button is selected while the
     * satellite map shows.
     */
    public static void changeMapType(Map pMap, View pButton) {
        if (pMap.isNull()) {
            return;
        }
        boolean vSatellite = pMap.getMapType() != Map.MAP_TYPE_SATELLITE;
        pMap.setMapType(vSatellite ? Map.MAP_TYPE_SATELLITE : Map.MAP_TYPE_NORMAL);
        pButton.setSelected(vSatellite);
    }
}
