/*
 * Lists the alarm types a user can receive, one row per ATParams.AlarmType showing its value text;
 * setList swaps in a new list.
 */
package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams;
import com.fennovel.tracksolid.R;

import java.util.List;

/**
 * The alarm types a user can receive, one row each with its name.
 */
public class AlarmTypeListAdapter extends ArrayAdapter<ATParams.AlarmType> {

    public AlarmTypeListAdapter(Context pContext) {
        super(pContext, R.layout.alarm_type_list_item, R.id.alarm_type_name);
    }

    public void setList(List<ATParams.AlarmType> pList) {
        clear();
        addAll(pList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and writes the item's toString into
        // alarm_type_name; the next line overwrites that with the type's value.
        View vRow = super.getView(position, convertView, parent);
        ((TextView) vRow.findViewById(R.id.alarm_type_name)).setText(getItem(position).value);
        return vRow;
    }
}
