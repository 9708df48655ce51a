package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams;
import com.fennovel.tracksolid.R;

import java.util.List;

/**
 * The settings of one alarm type. A tap on a row switches its setting on or off (isCheck 1 or 0);
 * getVal gives the switched-on ones for the save call.
 */
public class AlarmTypeDetailListAdapter extends ArrayAdapter<ATParams.AlarmSettingInfo> {

    public AlarmTypeDetailListAdapter(Context pContext) {
        super(pContext, R.layout.alarm_type_detail_item, R.id.alarm_setting_name);
    }

    public void setList(List<ATParams.AlarmSettingInfo> pList) {
        clear();
        addAll(pList);
    }

    public boolean isListEmpty() {
        return isEmpty();
    }

    /**
     * The ids of the checked settings joined by commas, e.g. "2,5"; "" when none is checked.
     */
    public String getVal() {
        StringBuilder vVal = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isCheck == 1) {
                if (vVal.length() > 0) {
                    vVal.append(',');
                }
                vVal.append(getItem(i).id);
            }
        }
        return vVal.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vRow = super.getView(position, convertView, parent);
        final ATParams.AlarmSettingInfo vInfo = getItem(position);
        ((TextView) vRow.findViewById(R.id.alarm_setting_name)).setText(vInfo.value);
        ((CheckBox) vRow.findViewById(R.id.alarm_setting_check)).setChecked(vInfo.isCheck == 1);
        vRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vInfo.isCheck = vInfo.isCheck == 1 ? 0 : 1;
                notifyDataSetChanged();
            }
        });
        return vRow;
    }
}
