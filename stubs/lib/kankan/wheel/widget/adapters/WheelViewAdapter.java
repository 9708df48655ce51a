// Stand-in for android-wheel's WheelViewAdapter: the items that a WheelView shows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item pIndex, reusing pConvertView when it is not null. */
    View getItem(int pIndex, View pConvertView, ViewGroup pParent);
}
