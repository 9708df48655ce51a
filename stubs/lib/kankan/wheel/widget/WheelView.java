// Stand-in for android-wheel's WheelView: a vertical picker showing the items around the current one, turned by dragging.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int SCROLL_MILLIS = 200;
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mLinePaint = new Paint();
    private float mLastY;
    /** Distance dragged since the current item last changed, in pixels. */
    private float mDragOffset;
    private ValueAnimator mScrollAnimator;

    public WheelView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter pAdapter) {
        mAdapter = pAdapter;
        rebuildItems();
    }

    public void setCyclic(boolean pCyclic) {
        mCyclic = pCyclic;
        rebuildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addChangingListener(OnWheelChangedListener pListener) {
        mChangingListeners.add(pListener);
    }

    public void setCurrentItem(int pIndex) {
        setCurrentItem(pIndex, false);
    }

    /**
     * Makes pIndex the current item and tells the changing listeners. An index out of range wraps
     * round on a cyclic wheel and is ignored otherwise. Animated, the items roll into place.
     */
    public void setCurrentItem(int pIndex, boolean pAnimated) {
        int vCount = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (vCount == 0) {
            return;
        }
        if (pIndex < 0 || pIndex >= vCount) {
            if (!mCyclic) {
                return;
            }
            pIndex = (pIndex % vCount + vCount) % vCount;
        }
        if (pIndex == mCurrentItem) {
            return;
        }
        int vOld = mCurrentItem;
        mCurrentItem = pIndex;
        rebuildItems();
        if (pAnimated) {
            int vSteps = Math.max(-VISIBLE_ITEMS, Math.min(VISIBLE_ITEMS, pIndex - vOld));
            scrollSmoothly(-vSteps * itemHeight());
        }
        for (OnWheelChangedListener vListener : mChangingListeners) {
            vListener.onChanged(this, vOld, pIndex);
        }
    }

    /** The adapter index shown at pPosition, or -1 for an empty slot past the end of a non-cyclic wheel. */
    private int itemIndex(int pPosition) {
        int vCount = mAdapter.getItemsCount();
        if (mCyclic) {
            return (pPosition % vCount + vCount) % vCount;
        }
        return pPosition >= 0 && pPosition < vCount ? pPosition : -1;
    }

    private void rebuildItems() {
        removeAllViews();
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int vHalf = VISIBLE_ITEMS / 2;
        for (int i = mCurrentItem - vHalf; i <= mCurrentItem + vHalf; i++) {
            int vIndex = itemIndex(i);
            // An empty slot keeps an item's height so the current item stays in the middle.
            View vItem = mAdapter.getItem(vIndex < 0 ? 0 : vIndex, null, this);
            if (vIndex < 0) {
                vItem.setVisibility(INVISIBLE);
            }
            addView(vItem);
        }
    }

    private int itemHeight() {
        int vHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        if (vHeight == 0) {
            vHeight = getHeight() / VISIBLE_ITEMS;
        }
        return Math.max(1, vHeight);
    }

    /** Starts the items pFrom pixels off their place and rolls them back to it. */
    private void scrollSmoothly(int pFrom) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(pFrom, 0);
        mScrollAnimator.setDuration(SCROLL_MILLIS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator pAnimation) {
                scrollTo(0, (Integer) pAnimation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /** Moves the current item by pStep; false at the end of a non-cyclic wheel. */
    private boolean moveBy(int pStep) {
        int vNext = mCurrentItem + pStep;
        if (!mCyclic && (vNext < 0 || vNext >= mAdapter.getItemsCount())) {
            return false;
        }
        setCurrentItem(vNext);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0 || !isEnabled()) {
            return super.onTouchEvent(pEvent);
        }
        switch (pEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mScrollAnimator != null) {
                    mScrollAnimator.cancel();
                }
                mLastY = pEvent.getY();
                mDragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down by one item height shows the previous item, up the next one.
                mDragOffset += pEvent.getY() - mLastY;
                mLastY = pEvent.getY();
                int vHeight = itemHeight();
                while (Math.abs(mDragOffset) >= vHeight) {
                    int vStep = mDragOffset > 0 ? -1 : 1;
                    if (!moveBy(vStep)) {
                        mDragOffset = 0;
                        break;
                    }
                    mDragOffset += vStep * vHeight;
                }
                scrollTo(0, (int) -mDragOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag past half an item settles on the next one; the items roll back into place.
                int vRest = (int) mDragOffset;
                if (Math.abs(mDragOffset) > itemHeight() / 2 && moveBy(mDragOffset > 0 ? -1 : 1)) {
                    vRest += mDragOffset > 0 ? -itemHeight() : itemHeight();
                }
                mDragOffset = 0;
                scrollSmoothly(-vRest);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas pCanvas) {
        super.dispatchDraw(pCanvas);
        // Two lines frame the middle slot, where the current item rests.
        int vHeight = itemHeight();
        int vTop = getScrollY() + (getHeight() - vHeight) / 2;
        pCanvas.drawLine(0, vTop, getWidth(), vTop, mLinePaint);
        pCanvas.drawLine(0, vTop + vHeight, getWidth(), vTop + vHeight, mLinePaint);
    }
}
