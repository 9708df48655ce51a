// Stand-in for android-wheel's AbstractWheelTextAdapter: items from a layout whose text view shows getItemText.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike android-wheel's adapter, getItem here neither checks the index range nor styles the text
 * view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected LayoutInflater mInflater;
    protected int mItemResource;
    protected int mItemTextResource;

    protected AbstractWheelTextAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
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
        View vView = pConvertView;
        if (vView == null) {
            vView = mInflater.inflate(mItemResource, pParent, false);
        }
        ((TextView) vView.findViewById(mItemTextResource)).setText(getItemText(pIndex));
        return vView;
    }
}
