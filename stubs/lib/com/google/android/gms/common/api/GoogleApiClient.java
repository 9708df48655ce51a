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
    private final List<Api> mApis = new ArrayList<Api>();
    private boolean mConnected;

    private GoogleApiClient() {
    }

    /**
     * Posts the connection to the main thread; then isConnected is true and each registered
     * callback's onConnected runs.
     */
    public void connect() {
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

    @Override
    public String toString() {
        return "GoogleApiClient" + mApis;
    }

    public static final class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();
        private boolean mAutoManage;

        public Builder(Context pContext) {
        }

        /**
         * An auto-managed client connects as soon as it is built. The connection never fails
         * here, so the listener is never called.
         */
        public Builder enableAutoManage(FragmentActivity pActivity, int pClientId, OnConnectionFailedListener pListener) {
            mAutoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
            mClient.mConnectionCallbacks.add(pCallbacks);
            return this;
        }

        public Builder addApi(Api pApi) {
            mClient.mApis.add(pApi);
            return this;
        }

        public GoogleApiClient build() {
            if (mAutoManage) {
                mClient.connect();
            }
            return mClient;
        }
    }
}
