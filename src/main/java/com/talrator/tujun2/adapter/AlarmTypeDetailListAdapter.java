package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams;
import com.fennovel.tracksolid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one alarm type. A tap on a row switches its setting on or off (isCheck 1 or 0);
 * getVal gives the switched-on ones for the save call.
 */
public class AlarmTypeDetailListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<ATParams.AlarmSettingInfo> mList = new ArrayList<ATParams.AlarmSettingInfo>();

    public AlarmTypeDetailListAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
    }

    public void setList(List<ATParams.AlarmSettingInfo> pList) {
        mList = pList == null ? new ArrayList<ATParams.AlarmSettingInfo>() : pList;
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return mList.isEmpty();
    }

    /**
     * The ids of the checked settings joined by commas, e.g. "2,5"; "" when none is checked.
     */
    public String getVal() {
        StringBuilder vVal = new StringBuilder();
        for (ATParams.AlarmSettingInfo vInfo : mList) {
            if (vInfo.isCheck == 1) {
                if (vVal.length() > 0) {
                    vVal.append(',');
                }
                vVal.append(vInfo.id);
            }
        }
        return vVal.toString();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ATParams.AlarmSettingInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_type_detail_item, parent, false);
        }
        final ATParams.AlarmSettingInfo vInfo = getItem(position);
        ((TextView) convertView.findViewById(R.id.alarm_setting_name)).setText(vInfo.value);
        ((CheckBox) convertView.findViewById(R.id.alarm_setting_check)).setChecked(vInfo.isCheck == 1);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vInfo.isCheck = vInfo.isCheck == 1 ? 0 : 1;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
