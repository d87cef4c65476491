/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: the entry point with the APIs of the in-process data layer.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();
    public static final MessageApi MessageApi = new MessageApi();
}
