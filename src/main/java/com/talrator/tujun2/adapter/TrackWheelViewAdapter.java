package com.talrator.tujun2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A wheel of whole numbers from a minimum to a maximum (years, months or days), each followed by
 * the type text. The item at the given index is drawn in bold.
 */
public class TrackWheelViewAdapter extends AbstractWheelTextAdapter {
    private final int mMinValue;
    private final int mMaxValue;
    private final int mCurrentItem;
    private String mTypeText = "";

    /**
     * @param pCurrentItem index of the item to draw in bold
     */
    public TrackWheelViewAdapter(Context pContext, int pMinValue, int pMaxValue, int pCurrentItem) {
        super(pContext);
        mMinValue = pMinValue;
        mMaxValue = pMaxValue;
        mCurrentItem = pCurrentItem;
    }

    /**
     * The text after each number, e.g. a unit.
     */
    public void setTypeText(String pTypeText) {
        mTypeText = pTypeText;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    /**
     * The label of the item, e.g. "2016" on a year wheel from 2010 at index 6.
     */
    @Override
    public CharSequence getItemText(int index) {
        return (mMinValue + index) + mTypeText;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View vView = super.getItem(index, convertView, parent);
        ((TextView) vView.findViewById(mItemTextResource)).setTypeface(null,
                index == mCurrentItem ? Typeface.BOLD : Typeface.NORMAL);
        return vView;
    }
}
