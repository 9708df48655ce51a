// Stands in for the Google Maps client: a marker icon, decoded from its drawable resource on first use.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResId;
    private Bitmap mBitmap;

    BitmapDescriptor(int pResId) {
        mResId = pResId;
    }

    /** Used by the map to draw the icon. */
    public Bitmap getBitmap(Resources pResources) {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(pResources, mResId);
        }
        return mBitmap;
    }
}
