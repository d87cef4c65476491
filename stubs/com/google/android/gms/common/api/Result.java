/*
 * Stand-in for Play services (com.google.android.gms.common.api), which no registry serves: the
 * result of a call, with its status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
