package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.modle.FrgItem;
import com.fennovel.tracksolid.R;

/**
 * The drawer menu: one row per entry of MainActivity.items, in the same order, so a row's
 * position is the index that MainActivity's item click reads.
 */
public class LeftMenuAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;

    public LeftMenuAdapter(Context pContext) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
    }

    @Override
    public int getCount() {
        return MainActivity.items.length;
    }

    @Override
    public FrgItem getItem(int position) {
        return MainActivity.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.left_menu_item, parent, false);
        }
        TextView vName = (TextView) convertView.findViewById(R.id.menu_name);
        vName.setText(getTitle(getItem(position)));
        return convertView;
    }

    /**
     * The title of the screen the entry opens; the entry's tag when it has none.
     */
    private String getTitle(FrgItem pItem) {
        switch (pItem.index) {
            case 1:
                return mContext.getString(R.string.indexpage);
            case 12:
                return mContext.getString(R.string.about);
            case 25:
                return mContext.getString(R.string.alarm_msg_title);
            case 26:
                return mContext.getString(R.string.prompt_list);
            default:
                return pItem.name;
        }
    }
}
