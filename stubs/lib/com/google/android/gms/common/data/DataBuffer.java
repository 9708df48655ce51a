// Stands in for the Google Play services client: a list of results that is released after use.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBuffer<T> {
    private final List<T> mItems;

    protected DataBuffer(List<T> pItems) {
        mItems = new ArrayList<T>(pItems);
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int pPosition) {
        return mItems.get(pPosition);
    }

    /** Empties the buffer; it must not be read afterwards. */
    public void release() {
        mItems.clear();
    }
}
