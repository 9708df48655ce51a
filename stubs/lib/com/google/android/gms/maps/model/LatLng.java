// Stands in for the Google Maps client: a point in degrees.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's LatLng, this stub does not implement Parcelable, so it cannot travel in a
 * Bundle or Intent.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * The latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
     */
    public LatLng(double pLatitude, double pLongitude) {
        latitude = Math.max(-90.0, Math.min(90.0, pLatitude));
        if (-180.0 <= pLongitude && pLongitude < 180.0) {
            longitude = pLongitude;
        } else {
            longitude = ((pLongitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof LatLng)) {
            return false;
        }
        LatLng vOther = (LatLng) pOther;
        return Double.compare(latitude, vOther.latitude) == 0 && Double.compare(longitude, vOther.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long vBits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (vBits ^ (vBits >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
