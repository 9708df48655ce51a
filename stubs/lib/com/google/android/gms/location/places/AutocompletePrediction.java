// Stands in for the Google Places client: one autocomplete suggestion.
package com.google.android.gms.location.places;

public final class AutocompletePrediction {
    private final String mPlaceId;

    AutocompletePrediction(String pPlaceId) {
        mPlaceId = pPlaceId;
    }

    public String getPlaceId() {
        return mPlaceId;
    }
}
