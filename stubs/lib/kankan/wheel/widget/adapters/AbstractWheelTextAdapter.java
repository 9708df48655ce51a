// Stand-in for android-wheel's AbstractWheelTextAdapter: items from a layout whose text view shows getItemText.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Item resource 0: each item is a plain TextView. Text resource 0: the item view is the TextView. */
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mItemResource;
    protected int mItemTextResource;

    protected AbstractWheelTextAdapter(Context pContext) {
        this(pContext, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context pContext, int pItemResource) {
        this(pContext, pItemResource, 0);
    }

    protected AbstractWheelTextAdapter(Context pContext, int pItemResource, int pItemTextResource) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
        mItemResource = pItemResource;
        mItemTextResource = pItemTextResource;
    }

    /** The text of item pIndex. */
    protected abstract CharSequence getItemText(int pIndex);

    public void setItemResource(int pItemResource) {
        mItemResource = pItemResource;
    }

    public void setItemTextResource(int pItemTextResource) {
        mItemTextResource = pItemTextResource;
    }

    @Override
    public View getItem(int pIndex, View pConvertView, ViewGroup pParent) {
        if (pIndex < 0 || pIndex >= getItemsCount()) {
            return null;
        }
        View vView = pConvertView;
        if (vView == null) {
            vView = mItemResource == 0 ? new TextView(mContext) : mInflater.inflate(mItemResource, pParent, false);
        }
        TextView vText = (TextView) (mItemTextResource == 0 ? vView : vView.findViewById(mItemTextResource));
        vText.setText(getItemText(pIndex));
        return vView;
    }
}
