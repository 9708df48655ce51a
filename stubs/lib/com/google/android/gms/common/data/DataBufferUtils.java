// Stands in for the Google Play services client: copies a buffer's items out before it is released.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> pBuffer) {
        ArrayList<T> vItems = new ArrayList<T>(pBuffer.getCount());
        for (int i = 0; i < pBuffer.getCount(); i++) {
            vItems.add(pBuffer.get(i));
        }
        pBuffer.release();
        return vItems;
    }
}
