/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: data items stored in this process under this node and a path.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

    public static class GetFdForAssetResult implements Result {
        private final byte[] data;

        GetFdForAssetResult(byte[] data) {
            this.data = data;
        }

        @Override
        public Status getStatus() {
            return data != null ? Status.SUCCESS : new Status(DataLayer.ASSET_UNAVAILABLE);
        }

        /** The asset's bytes, or null when they could not be read. */
        public InputStream getInputStream() {
            return data != null ? new ByteArrayInputStream(data) : null;
        }
    }

    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer.of(client).put(request.path, request.dataMap);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(DataLayer.of(client).items()));
    }

    public PendingResult<Status> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataLayer.of(client).delete(uri.getPath());
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset.data));
    }
}
