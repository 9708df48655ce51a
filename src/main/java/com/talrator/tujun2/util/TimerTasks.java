package com.talrator.tujun2.util;

import android.content.Context;
import android.os.Handler;

/**
 * A countdown on the main thread, e.g. 60 seconds in steps of 1 before a code can be asked again.
 */
public class TimerTasks {
    private final Handler mHandler;
    private final int mTotal;
    private final int mStep;
    private final ITimerTask mTask;
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft -= mStep;
            if (mLeft <= 0) {
                mTask.runTask(true, 0);
            } else {
                mTask.runTask(false, mLeft);
                mHandler.postDelayed(this, mStep * 1000L);
            }
        }
    };

    /**
     * @param pTotal seconds to count down
     * @param pStep  seconds between two ticks
     */
    public TimerTasks(Context pContext, int pTotal, int pStep, ITimerTask pTask) {
        mHandler = new Handler(pContext.getMainLooper());
        mTotal = pTotal;
        mStep = pStep;
        mTask = pTask;
    }

    /**
     * Calls startTask, then runTask(false, secondsLeft) at once and after every step, and
     * runTask(true, 0) when the time is up. A running countdown starts again from the top.
     */
    public void start() {
        mHandler.removeCallbacks(mTick);
        mLeft = mTotal;
        mTask.startTask();
        mTask.runTask(false, mLeft);
        mHandler.postDelayed(mTick, mStep * 1000L);
    }

    /**
     * Cancels the countdown and calls stopTask.
     */
    public void stop() {
        mHandler.removeCallbacks(mTick);
        mTask.stopTask();
    }

    public interface ITimerTask {
        void startTask();

        void runTask(boolean bEnd, int time);

        void stopTask();
    }
}
