/*
 * Pushes the stored profiles to connected wear devices as data items and removes profile items
 * that no longer match a profile. startActionSync queues an intent, and IntentService hands it to
 * onHandleIntent on its worker thread. handleActionSync runs only when the action matches and
 * onCreate built the API client. It connects with a blocking call, collects the existing profile
 * item URIs, writes one item per profile keyed by list position, strikes each written URI from the
 * collected list, deletes the rest and disconnects.
 */
package de.lorleren.android.quickprofiles.wearcomm;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.ProfilesProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass that sends the profiles to connected wear devices
 * on a separate handler thread.
 */
public class WearSenderIntentService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Checked in onHandleIntent; intents carrying any other action are ignored.
     */
    private static final String ACTION_SYNC = "de.lorleren.android.quickprofiles.action.sync";

    /**
     * Stays null when Play services are unavailable, and every sync intent is then dropped in
     * onHandleIntent.
     */
    private GoogleApiClient mGoogleApiClient;


    public WearSenderIntentService() {
        // The name labels the worker thread that processes queued intents one at a time.
        super("WearSenderIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int conResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (conResult != ConnectionResult.SUCCESS) {
            Log.i("QP", "Google play services are not available on this device");
        } else {
            // The client is only built here; connecting happens for each sync in handleActionSync.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Starts this service to perform the sync action. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSync(Context context) {
        Intent intent = new Intent(context, WearSenderIntentService.class);
        intent.setAction(ACTION_SYNC);
        context.startService(intent);
    }

    private void scheduleSync() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action) && mGoogleApiClient != null) {
                handleActionSync();
            }
        }
    }

    /**
     * Handle the sync action in the provided background thread.
     */
    private void handleActionSync() {
        Log.d("QP", "Sending profiles to wear");

        // Waits up to five seconds; the returned result is not inspected, so the isConnected check
        // below decides whether to sync.
        mGoogleApiClient.blockingConnect(5000, TimeUnit.MILLISECONDS);

        if (mGoogleApiClient.isConnected()) {
            ArrayList<Uri> existingUris = new ArrayList<Uri>();
            // Blocking with await is acceptable here because IntentService runs this off the main
            // thread.
            DataItemBuffer buffer = Wearable.DataApi.getDataItems(mGoogleApiClient).await();
            if (buffer.getStatus().isSuccess()) {
                Iterator<DataItem> it = buffer.iterator();
                while (it.hasNext()) {
                    DataItem item = it.next();
                    // Only items under the profiles path become deletion candidates; other data
                    // items are left untouched.
                    if (item.getUri().getPath().startsWith("/profiles")) {
                        existingUris.add(item.getUri());
                    }
                }
            }
            // Released whether or not the query succeeded; on failure existingUris stays empty and
            // nothing is deleted later.
            buffer.release();

            ProfilesProvider pp = new ProfilesProvider(this);
            for (int i = 0; i < pp.getProfiles().size(); i++) {
                Profile profile = pp.getProfile(i);
                // Index 2 gives "/profiles/2", so a reordered list overwrites items at the same
                // paths rather than adding new ones.
                Uri uri = ContentUris.withAppendedId(Uri.parse("/profiles"), i);

                PutDataMapRequest mapRequest = PutDataMapRequest.create(uri.toString());
                DataMap map = mapRequest.getDataMap();
                map.putString("profile_name", profile.title);
                map.putString("profile_uid", profile.uid);
                File iconFile = profile.getIconFile(this);
                // A profile without an icon file is sent with name and uid only.
                if (iconFile.exists()) {
                    map.putAsset("profile_icon", Asset.createFromUri(Uri.fromFile(iconFile)));
                }
                PutDataRequest request = mapRequest.asPutDataRequest();
                Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();

                // removing from list of existing uris, when uri is still existent, so all items left
                // are no longer existing
                int pos = -1;
                for (int j = 0; j < existingUris.size(); j++) {
                    // Stored item URIs carry a node host, so their path, for example
                    // "/profiles/2", is compared against the bare string built above.
                    if (existingUris.get(j).getPath().equals(uri.toString())) {
                        pos = j;
                        break;
                    }
                }
                if (pos > -1)
                    existingUris.remove(pos);
            }

            // deleting items which are no longer existing
            for (Uri uri : existingUris) {
                // With five stored items and three profiles, items 3 and 4 remain in the list and
                // are deleted here.
                Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri);
            }

            // Because the client is disconnected after each sync, the next intent connects again
            // through blockingConnect.
            mGoogleApiClient.disconnect();
        } else {
            Log.d("QP", "ApiClient not connected");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failures are only logged; handleActionSync sees them as isConnected returning false.
        Log.d("QP", connectionResult.toString());
    }
}
