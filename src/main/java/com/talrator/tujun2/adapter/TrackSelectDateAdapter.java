package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.fennovel.tracksolid.R;

/**
 * The quick picks of the track time screen: today, yesterday and the day before. One row at a
 * time is marked.
 */
public class TrackSelectDateAdapter extends ArrayAdapter<String> {
    private int mSelected = -1;

    public TrackSelectDateAdapter(Context pContext) {
        super(pContext, R.layout.track_select_date_item, R.id.date_label, new String[] {
                pContext.getString(R.string.track_today), pContext.getString(R.string.track_yesterday),
                pContext.getString(R.string.track_before_yesterday)});
    }

    /**
     * Marks the row at pPosition and unmarks the others.
     */
    public void setItemStatus(int pPosition) {
        mSelected = pPosition;
        notifyDataSetChanged();
    }

    /**
     * Unmarks every row.
     */
    public void cancelList() {
        mSelected = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vRow = super.getView(position, convertView, parent);
        ((CheckBox) vRow.findViewById(R.id.date_check)).setChecked(position == mSelected);
        return vRow;
    }
}
