/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: the items that getDataItems found.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;

public class DataItemBuffer implements Result, Iterable<DataItem> {
    private final ArrayList<DataItem> items;

    DataItemBuffer(ArrayList<DataItem> items) {
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
