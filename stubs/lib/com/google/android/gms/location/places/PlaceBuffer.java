// Stands in for the Google Places client: the places of one lookup by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class PlaceBuffer extends DataBuffer<Place> implements Result {
    private final Status mStatus;

    PlaceBuffer(Status pStatus, List<Place> pPlaces) {
        super(pPlaces);
        mStatus = pStatus;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
