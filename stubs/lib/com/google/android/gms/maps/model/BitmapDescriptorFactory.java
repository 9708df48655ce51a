// Stands in for the Google Maps client: builds marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int pResId) {
        return new BitmapDescriptor(pResId);
    }
}
