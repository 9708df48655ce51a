/*
 * Adds pull-to-refresh to a list. A header at the top is hidden by a negative top padding equal to
 * its own height, and touches at the top of the list grow that padding as the finger moves down. A
 * small state machine (DONE, PULL, RELEASE, REFRESHING) decides on lift whether the refresh
 * listener is called. While REFRESHING, touches are not tracked until onRefreshComplete runs.
 * Every touch still reaches ListView, so ordinary scrolling is kept.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * A ListView that refreshes when pulled down from its top: a header grows with the pull, and
 * releasing it once it is fully shown starts the refresh until onRefreshComplete.
 */
public class PullDownListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** The header moves by a third of the finger's way, so a pull feels heavy. */
    private static final int RATIO = 3;

    private View mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private int mState = DONE;
    private boolean mRecording;
    private float mStartY;
    private OnRefreshListener mRefreshListener;

    public PullDownListView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mHeader = LayoutInflater.from(pContext).inflate(R.layout.view_pull_down_header, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.pull_text);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_progress);
        // The header is measured with UNSPECIFIED specs before any layout, so mHeaderHeight is its
        // natural height and exactly the padding that hides it.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderTop(-mHeaderHeight);
        // As a non-selectable header it becomes list position 0, which is what
        // getFirstVisiblePosition is checked against.
        addHeaderView(mHeader, null, false);
    }

    public void setonRefreshListener(OnRefreshListener pListener) {
        mRefreshListener = pListener;
    }

    /** True while a refresh runs. */
    public boolean isLoading() {
        return mState == REFRESHING;
    }

    /** Shows the refreshing header without a pull, e.g. before a reload the code starts. */
    public void onLoding() {
        mState = REFRESHING;
        setHeaderTop(0);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.loading_data);
    }

    /** Ends the refresh and hides the header. */
    public void onRefreshComplete() {
        mState = DONE;
        setHeaderTop(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (mRefreshListener != null && mState != REFRESHING) {
            switch (pEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked only when the gesture starts with the header row in view.
                    mRecording = getFirstVisiblePosition() == 0;
                    mStartY = pEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began lower down starts tracking once the list has scrolled
                    // back to its top, and it measures from that point.
                    if (!mRecording && getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        mStartY = pEvent.getY();
                    }
                    if (mRecording) {
                        // The cast applies before the division, so the offset is whole pixels
                        // divided by RATIO; a 150-pixel drag gives 50.
                        pull((int) (pEvent.getY() - mStartY) / RATIO);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mRecording = false;
                    // Lifting in RELEASE shows the loading header and calls the listener. Lifting
                    // in PULL only collapses the header.
                    if (mState == RELEASE) {
                        onLoding();
                        mRefreshListener.onRefresh();
                    } else if (mState == PULL) {
                        onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(pEvent);
    }

    private void pull(int pOffset) {
        // Dragging back above the starting point collapses the header and ends the pull.
        if (pOffset <= 0) {
            if (mState != DONE) {
                onRefreshComplete();
            }
            return;
        }
        // With a 60-pixel header, an offset of 50 gives PULL and a top padding of -10. An offset
        // of 66 gives RELEASE and a padding of 6, which pulls the header past its full height.
        mState = pOffset >= mHeaderHeight ? RELEASE : PULL;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText(mState == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
        setHeaderTop(pOffset - mHeaderHeight);
        // Keeps the list pinned at its top while the header grows.
        setSelection(0);
    }

    private void setHeaderTop(int pTop) {
        mHeader.setPadding(0, pTop, 0, 0);
    }
}
