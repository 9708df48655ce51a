package com.talrator.tujun2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrator.tujun2.action.ATParams;

/**
 * A plain list of segments. TrackHistoryActivity creates one but shows its list through
 * BaseListAdapter.
 */
public class TrackHistoryListAdapter extends ArrayAdapter<ATParams.Segment> {

    public TrackHistoryListAdapter(Context pContext) {
        super(pContext, android.R.layout.simple_list_item_1);
    }
}
