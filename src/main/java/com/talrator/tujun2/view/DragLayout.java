/*
 * Slides the main content sideways with ViewDragHelper, keeping it between 0 and mRange pixels.
 * onInterceptTouchEvent decides for each gesture whether the helper may capture it. Each position
 * the helper reports becomes mMainLeft, which drives the status, the listener callbacks and the
 * offset reapplied on every layout. Releases and open or close calls start a settle animation that
 * re-posts itself each frame.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The side drawer. Its first child is the menu, its second the main content, which is dragged or
 * slid to the right to uncover the menu. Touches that start on an ignored view (e.g. the map)
 * never open it.
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    /**
     * onDrag fires on every position change with the open fraction; onOpen and onClose fire only
     * on arriving at Open or Close.
     */
    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    /** Share of the width the main content slides aside when open. */
    private static final float RANGE_PERCENT = 0.6f;

    private ViewDragHelper mDragHelper;
    private DragListener mDragListener;
    private View mMain;
    private int mRange;
    /**
     * Last left offset from the helper; the status and the layout offset both come from it.
     */
    private int mMainLeft;
    private Status mStatus = Status.Close;
    private List<View> mIgnoredViews = new ArrayList<View>();
    private boolean mIgnoreTouch;
    private float mDownX;
    private float mDownY;
    /** Moves the main content one animation frame towards its target. */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // True while the view still has distance to cover, so the runnable re-posts itself
            // each frame until it lands.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(DragLayout.this, this);
            }
        }
    };

    public DragLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mMain;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // For example, with mRange 600 a drag to 750 stops at 600, and a drag to -40 stops
                // at 0.
                return Math.max(0, Math.min(left, mRange));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return mRange;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mMainLeft = left;
                dispatchDragEvent();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes. With no velocity the nearer
                // end wins: with mRange 600, left 350 opens and 250 closes.
                slideTo(xvel > 0 || (xvel == 0 && mMainLeft > mRange / 2) ? mRange : 0);
            }
        });
    }

    public void setDragListener(DragListener pListener) {
        mDragListener = pListener;
    }

    /** Touches that start on this view are left to it while the drawer is closed. */
    public void addIgnoredView(View pView) {
        mIgnoredViews.add(pView);
    }

    public Status getStatus() {
        if (mMainLeft == 0) {
            return Status.Close;
        }
        return mMainLeft == mRange ? Status.Open : Status.Drag;
    }

    /** Animated; every caller passes true. */
    public void open(boolean pAnimate) {
        slideTo(mRange);
    }

    /** Animated; every caller passes true. */
    public void close(boolean pAnimate) {
        slideTo(0);
    }

    private void slideTo(int pLeft) {
        // Returns false when the view is already at pLeft, so no frame is posted then.
        if (mDragHelper.smoothSlideViewTo(mMain, pLeft, 0)) {
            ViewCompat.postOnAnimation(this, mSettle);
        }
    }

    private void dispatchDragEvent() {
        Status vLast = mStatus;
        mStatus = getStatus();
        if (mDragListener == null) {
            return;
        }
        // For example, left 300 of range 600 gives 0.5; range 0 gives 0 instead of dividing by
        // zero.
        mDragListener.onDrag(mRange == 0 ? 0 : mMainLeft / (float) mRange);
        if (vLast != mStatus) {
            if (mStatus == Status.Open) {
                mDragListener.onOpen();
            } else if (mStatus == Status.Close) {
                mDragListener.onClose();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The second child is the main content, so the layout needs at least two children.
        mMain = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, width 1080 gives mRange 648.
        mRange = (int) (w * RANGE_PERCENT);
        if (mMainLeft > 0) {
            // keeps an open drawer open at the new width
            mMainLeft = mRange;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frame layout puts the child back at 0; the offset is reapplied so an open or
        // half-dragged drawer keeps its place.
        mMain.offsetLeftAndRight(mMainLeft);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {
        if (pEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Ignored views count only while the drawer is closed, so an open drawer can still be
            // dragged shut over them.
            mIgnoreTouch = getStatus() == Status.Close && isOnIgnoredView(pEvent);
            mDownX = pEvent.getX();
            mDownY = pEvent.getY();
            if (!mIgnoreTouch && getStatus() == Status.Open && mDownX > mMainLeft) {
                // a touch on the uncovered main content belongs to the drawer (drag or tap to close)
                mDragHelper.shouldInterceptTouchEvent(pEvent);
                // The helper saw the down event first, so it can still track a drag from here; the
                // rest of the gesture comes to onTouchEvent.
                return true;
            }
        }
        if (mIgnoreTouch) {
            // The whole gesture, such as panning the map, stays with the children.
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(pEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        mDragHelper.processTouchEvent(pEvent);
        // A tap on the uncovered content that moves less than the touch slop both ways closes an
        // open drawer.
        if (pEvent.getActionMasked() == MotionEvent.ACTION_UP && getStatus() == Status.Open
                && mDownX > mMainLeft
                && Math.abs(pEvent.getX() - mDownX) < mDragHelper.getTouchSlop()
                && Math.abs(pEvent.getY() - mDownY) < mDragHelper.getTouchSlop()) {
            slideTo(0);
        }
        // Always consumes the event, so the helper keeps getting the gesture's later events.
        return true;
    }

    private boolean isOnIgnoredView(MotionEvent pEvent) {
        Rect vRect = new Rect();
        int[] vLocation = new int[2];
        for (View vView : mIgnoredViews) {
            if (!vView.isShown()) {
                continue;
            }
            vView.getLocationOnScreen(vLocation);
            vRect.set(vLocation[0], vLocation[1], vLocation[0] + vView.getWidth(),
                    vLocation[1] + vView.getHeight());
            if (vRect.contains((int) pEvent.getRawX(), (int) pEvent.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
