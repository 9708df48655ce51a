// Stands in for the Google Places client: a place's name, address and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final CharSequence mName;
    private final CharSequence mAddress;
    private final LatLng mLatLng;

    Place(CharSequence pName, CharSequence pAddress, LatLng pLatLng) {
        mName = pName;
        mAddress = pAddress;
        mLatLng = pLatLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
