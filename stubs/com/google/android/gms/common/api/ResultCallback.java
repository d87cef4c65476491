/*
 * Stand-in for Play services (com.google.android.gms.common.api), which no registry serves:
 * receives a result on the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
