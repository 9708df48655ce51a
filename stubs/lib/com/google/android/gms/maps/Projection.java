// Stands in for the Google Maps client: Web Mercator between coordinates and the map view's pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The world is 256 px * 2^zoom wide and high; the camera target sits at the centre of the view.
 * A projection keeps the camera and view size of the moment it was made.
 */
public final class Projection {
    static final double TILE_SIZE = 256.0;
    // Latitude where the square Mercator world ends
    private static final double MAX_SIN = Math.sin(Math.toRadians(85.05112878));

    private final double mTargetX;
    private final double mTargetY;
    private final double mWorldSize;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition pCamera, int pWidth, int pHeight) {
        mTargetX = worldX(pCamera.target.longitude);
        mTargetY = worldY(pCamera.target.latitude);
        mWorldSize = TILE_SIZE * Math.pow(2, pCamera.zoom);
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public Point toScreenLocation(LatLng pLatLng) {
        double vX = (worldX(pLatLng.longitude) - mTargetX) * mWorldSize + mWidth / 2.0;
        double vY = (worldY(pLatLng.latitude) - mTargetY) * mWorldSize + mHeight / 2.0;
        return new Point((int) Math.round(vX), (int) Math.round(vY));
    }

    public LatLng fromScreenLocation(Point pPoint) {
        double vX = mTargetX + (pPoint.x - mWidth / 2.0) / mWorldSize;
        double vY = mTargetY + (pPoint.y - mHeight / 2.0) / mWorldSize;
        return new LatLng(latitudeOf(vY), longitudeOf(vX));
    }

    /** Longitude as a fraction of the world's width from its west edge. */
    static double worldX(double pLongitude) {
        return (pLongitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height from its north edge. */
    static double worldY(double pLatitude) {
        double vSin = Math.max(-MAX_SIN, Math.min(MAX_SIN, Math.sin(Math.toRadians(pLatitude))));
        return 0.5 - Math.log((1 + vSin) / (1 - vSin)) / (4 * Math.PI);
    }

    static double longitudeOf(double pWorldX) {
        return pWorldX * 360.0 - 180.0;
    }

    static double latitudeOf(double pWorldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pWorldY))));
    }
}
