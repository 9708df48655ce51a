package com.fennovel.map;

import java.util.Locale;

/**
 * Great-circle distances between two points, as display text.
 */
public class MapDistance {
    private static final double EARTH_RADIUS = 6378137.0;
    private static MapDistance mInstance;

    private MapDistance() {
    }

    public static synchronized MapDistance getInstance() {
        if (mInstance == null) {
            mInstance = new MapDistance();
        }
        return mInstance;
    }

    /**
     * Haversine distance in metres, longitude before latitude.
     */
    private double getDistance(double pLng1, double pLat1, double pLng2, double pLat2) {
        double vLat1 = Math.toRadians(pLat1);
        double vLat2 = Math.toRadians(pLat2);
        double vDLat = vLat2 - vLat1;
        double vDLng = Math.toRadians(pLng2 - pLng1);
        double vH = Math.sin(vDLat / 2) * Math.sin(vDLat / 2)
                + Math.cos(vLat1) * Math.cos(vLat2) * Math.sin(vDLng / 2) * Math.sin(vDLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(vH)));
    }

    /**
     * The distance as text: whole metres below one kilometre, e.g. "850m", else "1.2km".
     */
    public String getLongDistance(double pLng1, double pLat1, double pLng2, double pLat2) {
        double vMeters = getDistance(pLng1, pLat1, pLng2, pLat2);
        if (vMeters < 1000) {
            return String.format(Locale.US, "%dm", Math.round(vMeters));
        }
        return String.format(Locale.US, "%.1fkm", vMeters / 1000);
    }
}
