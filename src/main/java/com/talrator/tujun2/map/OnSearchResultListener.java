package com.talrator.tujun2.map;

import java.util.List;

public interface OnSearchResultListener {
    void onSearchResult(List<Location> results);
}
