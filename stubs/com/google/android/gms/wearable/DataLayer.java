/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves. This is the data layer itself, one for each application in the process: this
 * device is its only node; it stores the data items, advertises the capabilities that the app
 * declares in its "android_wear_capabilities" string-array resource, and hands each message to
 * the listener service that the app declares for it. The link is Bluetooth, as between a phone
 * and a watch: getCapability with FILTER_REACHABLE finds the node, and a message reaches it, only
 * while Bluetooth is on.
 */
package com.google.android.gms.wearable;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

final class DataLayer {
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.data";
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    static final int ASSET_UNAVAILABLE = 4005;

    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    private final Context context;
    private final Node node = new Node(UUID.randomUUID().toString().substring(0, 8));
    private final LinkedHashMap<String, DataMap> items = new LinkedHashMap<>();
    private final Set<String> capabilities;

    private DataLayer(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("android_wear_capabilities", "array",
                context.getPackageName());
        capabilities = new HashSet<>();
        if (id != 0) {
            capabilities.addAll(Arrays.asList(context.getResources().getStringArray(id)));
        }
    }

    static synchronized DataLayer of(GoogleApiClient client) {
        DataLayer layer = LAYERS.get(client.getContext());
        if (layer == null) {
            layer = new DataLayer(client.getContext());
            LAYERS.put(client.getContext(), layer);
        }
        return layer;
    }

    synchronized void put(String path, DataMap request) {
        DataMap stored = new DataMap();
        for (Map.Entry<String, Object> entry : request.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Asset && ((Asset) value).data == null) {
                value = new Asset(((Asset) value).uri, read(((Asset) value).uri));
            }
            stored.values.put(entry.getKey(), value);
        }
        items.put(path, stored);
    }

    synchronized ArrayList<DataItem> items() {
        ArrayList<DataItem> result = new ArrayList<>();
        for (Map.Entry<String, DataMap> item : items.entrySet()) {
            result.add(new DataItem(uri(item.getKey()), item.getValue()));
        }
        return result;
    }

    synchronized void delete(String path) {
        items.remove(path);
    }

    Set<Node> nodesWith(String capability, int filter) {
        if (!capabilities.contains(capability)
                || (filter == CapabilityApi.FILTER_REACHABLE && !reachable())) {
            return Collections.emptySet();
        }
        return Collections.singleton(node);
    }

    /** Starts the listener services that the app declares for this message's path. */
    Status send(String nodeId, String path, byte[] data) {
        if (!node.getId().equals(nodeId) || !reachable()) {
            return new Status(TARGET_NODE_NOT_CONNECTED);
        }
        Intent message = new Intent(ACTION_MESSAGE_RECEIVED, uri(path)).setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(message, 0)) {
            context.startService(new Intent(message)
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra(EXTRA_DATA, data));
        }
        return Status.SUCCESS;
    }

    private Uri uri(String path) {
        return new Uri.Builder().scheme("wear").authority(node.getId()).path(path).build();
    }

    private static boolean reachable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private byte[] read(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Log.w("DataLayer", "asset " + uri + " not readable", e);
            return null;
        }
    }
}
