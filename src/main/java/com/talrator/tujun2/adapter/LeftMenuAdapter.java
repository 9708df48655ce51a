package com.talrator.tujun2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.modle.FrgItem;
import com.fennovel.tracksolid.R;

/**
 * The drawer menu: one row per entry of MainActivity.items, in the same order, so a row's
 * position is the index that MainActivity's item click reads.
 */
public class LeftMenuAdapter extends ArrayAdapter<FrgItem> {

    public LeftMenuAdapter(Context pContext) {
        super(pContext, R.layout.left_menu_item, R.id.menu_name, MainActivity.items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vRow = super.getView(position, convertView, parent);
        ((TextView) vRow.findViewById(R.id.menu_name)).setText(getTitle(getItem(position)));
        return vRow;
    }

    /**
     * The title of the screen the entry opens; the entry's tag when it has none.
     */
    private String getTitle(FrgItem pItem) {
        switch (pItem.index) {
            case 1:
                return getContext().getString(R.string.indexpage);
            case 12:
                return getContext().getString(R.string.about);
            case 25:
                return getContext().getString(R.string.alarm_msg_title);
            case 26:
                return getContext().getString(R.string.prompt_list);
            default:
                return pItem.name;
        }
    }
}
