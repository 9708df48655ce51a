// Stands in for the Google Maps client: a rectangle given by two corners.
package com.google.android.gms.maps.model;

/**
 * The corners are kept as given; CameraUpdateFactory takes the smaller and larger latitude and
 * longitude of the two, so bounds that cross the 180th meridian are not supported.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng pSouthwest, LatLng pNortheast) {
        southwest = pSouthwest;
        northeast = pNortheast;
    }
}
