// Stands in for the Google Maps client: told when a MapView's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap pGoogleMap);
}
