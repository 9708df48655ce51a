// Stands in for the Google Play services client: the result of a call that finishes on another thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The API that makes the call sets the result once, from any thread. It can be awaited off the
 * main thread, or handed to a callback that runs on the main thread.
 */
public abstract class PendingResult<R extends Result> {
    private final CountDownLatch mDone = new CountDownLatch(1);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private R mResult;
    private ResultCallback<? super R> mCallback;

    /** The result that await returns when the call has not finished in time. */
    protected abstract R createFailedResult(Status pStatus);

    public void setResult(R pResult) {
        synchronized (this) {
            mResult = pResult;
        }
        mDone.countDown();
        deliver();
    }

    public R await(long pTime, TimeUnit pUnit) {
        try {
            if (mDone.await(pTime, pUnit)) {
                return mResult;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return createFailedResult(new Status(Status.TIMEOUT));
    }

    public void setResultCallback(ResultCallback<? super R> pCallback) {
        synchronized (this) {
            mCallback = pCallback;
        }
        deliver();
    }

    private void deliver() {
        final R vResult;
        final ResultCallback<? super R> vCallback;
        synchronized (this) {
            if (mResult == null || mCallback == null) {
                return;
            }
            vResult = mResult;
            vCallback = mCallback;
            mCallback = null;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                vCallback.onResult(vResult);
            }
        });
    }
}
