package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams;
import com.fennovel.tracksolid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm types a user can receive, one row each with its name.
 */
public class AlarmTypeListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<ATParams.AlarmType> mList = new ArrayList<ATParams.AlarmType>();

    public AlarmTypeListAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
    }

    public void setList(List<ATParams.AlarmType> pList) {
        mList = pList == null ? new ArrayList<ATParams.AlarmType>() : pList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ATParams.AlarmType getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_type_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.alarm_type_name)).setText(getItem(position).value);
        return convertView;
    }
}
