/*
 * Stand-in for Play services (com.google.android.gms.common.api), which no registry serves: a
 * client of the in-process wearable data layer. Connecting always succeeds; connect() reports
 * onConnected on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Connecting always succeeds: connect() posts onConnected(null) to each registered callback on the
 * main thread.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores the API, unlike Play services, whose build() throws when none was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // connecting in-process never fails
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ArrayList<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    /** The application whose data layer this client talks to. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /**
     * Returns success at once and ignores the timeout.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
