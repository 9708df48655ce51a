package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * The quick picks of the track time screen: today, yesterday and the day before. One row at a
 * time is marked.
 */
public class TrackSelectDateAdapter extends BaseAdapter {
    private static final int[] LABELS = {R.string.track_today, R.string.track_yesterday,
            R.string.track_before_yesterday};
    private final LayoutInflater mInflater;
    private int mSelected = -1;

    public TrackSelectDateAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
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
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Integer getItem(int position) {
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.track_select_date_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.date_label)).setText(LABELS[position]);
        ((CheckBox) convertView.findViewById(R.id.date_check)).setChecked(position == mSelected);
        return convertView;
    }
}
