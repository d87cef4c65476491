/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: a file attached to a data item. Its bytes are read when the item is put, as they would be sent.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class Asset {
    final Uri uri;
    final byte[] data;

    Asset(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public static Asset createFromUri(Uri uri) {
        return new Asset(uri, null);
    }
}
