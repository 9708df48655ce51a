// Stands in for the Google Maps client: a marker icon, decoded from its drawable resource on first use.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResId;
    private Bitmap mBitmap;
    private boolean mDecoded;

    BitmapDescriptor(int pResId) {
        mResId = pResId;
    }

    /**
     * Used by the map to draw the icon. Null when the resource is not a bitmap.
     */
    public Bitmap getBitmap(Resources pResources) {
        if (!mDecoded) {
            mBitmap = BitmapFactory.decodeResource(pResources, mResId);
            mDecoded = true;
        }
        return mBitmap;
    }
}
