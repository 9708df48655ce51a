// Stands in for the Google Places client: the suggestions of one autocomplete call.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> implements Result {
    private final Status mStatus;

    AutocompletePredictionBuffer(Status pStatus, List<AutocompletePrediction> pPredictions) {
        super(pPredictions);
        mStatus = pStatus;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
