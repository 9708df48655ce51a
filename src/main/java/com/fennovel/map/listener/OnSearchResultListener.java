/*
 * Callback contract that delivers a list of location search results.
 */
package com.fennovel.map.listener;

import com.fennovel.map.LocationResult;

import java.util.List;

public interface OnSearchResultListener {
    void onSearchResult(List<LocationResult> results);
}
