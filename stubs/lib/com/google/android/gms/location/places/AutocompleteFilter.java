// Stands in for the Google Places client: narrows autocomplete to place types (callers pass null; no filter is sent).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
