/*
 * Stand-in for Play services (com.google.android.gms.common.api), which no registry serves: names
 * an API a client is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
}
