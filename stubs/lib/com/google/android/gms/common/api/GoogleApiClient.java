// Stands in for the Google Play services client: a connection that succeeds at once, reported on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle pConnectionHint);

        void onConnectionSuspended(int pCause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult pResult);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private boolean mConnected;

    private GoogleApiClient() {
    }

    /**
     * Posts the connection to the main thread; then isConnected is true and each registered
     * callback's onConnected runs.
     */
    private void connect() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                // A callback may unregister itself while being told
                for (ConnectionCallbacks vCallbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                    vCallbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks pCallbacks) {
        mConnectionCallbacks.remove(pCallbacks);
    }

    public static final class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context pContext) {
        }

        /**
         * The connection never fails here, so the listener is never called.
         */
        public Builder enableAutoManage(FragmentActivity pActivity, int pClientId, OnConnectionFailedListener pListener) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
            mClient.mConnectionCallbacks.add(pCallbacks);
            return this;
        }

        public Builder addApi(Api pApi) {
            return this;
        }

        /** The client is auto-managed (the only kind built here), so it connects at once. */
        public GoogleApiClient build() {
            mClient.connect();
            return mClient;
        }
    }
}
