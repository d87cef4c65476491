/*
 * Shows the phone's profiles in a Wear list and lets the user activate one by tapping it. Once the
 * Google API client connects, `pickNode` finds a nearby node with the "profile_activation"
 * capability and stores its id in `nodeId`. It then calls `fetchProfiles`, which builds `Profile`
 * objects from data items under "/profiles", sorts them and hands them to the adapter. Icons load
 * in background tasks that refresh the adapter when done. A tap sends the row's uid to `nodeId`
 * and shows a `ConfirmationActivity`. The progress bar stays visible until a non-empty list
 * arrives.
 */
package de.lorleren.android.quickprofiles;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MainActivity extends Activity implements WearableListView.ClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "QP";

    private WearableListView listView;
    private ProgressBar progressBar;
    private TextView headerView;
    private ProfileAdapter adapter;

    /**
     * Built in onCreate, connected in onResume and disconnected in onPause; every Wearable call in
     * this class goes through it, so those calls only work while the activity is resumed.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Null until pickNode finds a nearby node; activateProfile refuses to send a message while it
     * is still null.
     */
    private String nodeId = null;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listView = (WearableListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerView = (TextView) findViewById(R.id.header);

        progressBar.setIndeterminate(true);

        // Starts with only the spinner visible; updateList flips this once at least one profile
        // has been read.
        setUiState(true);

        adapter = new ProfileAdapter(this);
        listView.setAdapter(adapter);
        listView.setClickListener(this);

        listView.addOnScrollListener(onScrollListener);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips connecting when the activity is already closing, for example after toast was
        // called with finish set to true.
        if (!isFinishing()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the connect in onResume, so the client is connected only between resume and
        // pause.
        mGoogleApiClient.disconnect();
    }

    private WearableListView.OnScrollListener onScrollListener = new WearableListView.OnScrollListener() {
        @Override
        public void onScroll(int i) {

        }

        @Override
        public void onAbsoluteScrollChange(int scroll) {
            // Moves the header up by the list's scroll offset so it scrolls away with the items,
            // e.g. scroll 30 gives y = -30; zero or negative offsets pin it at 0.
            if (scroll > 0) {
                headerView.setY(-scroll);
            } else {
                headerView.setY(0);
            }
        }

        @Override
        public void onScrollStateChanged(int i) {

        }

        @Override
        public void onCentralPositionChanged(int i) {

        }
    };

    /**
     * Exactly one of the list and the spinner is visible: true shows the spinner, false shows the
     * list.
     */
    private void setUiState(boolean showProgressBar) {
        listView.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    private void pickNode() {
        // FILTER_REACHABLE limits the result to nodes that currently advertise the capability and
        // can be reached.
        Wearable.CapabilityApi.getCapability(mGoogleApiClient, "profile_activation", CapabilityApi.FILTER_REACHABLE)
                .setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        // A missing capability or node set is handled the same as finding no
                        // nearby node: a failure confirmation is shown and the activity closes.
                        if (getCapabilityResult.getCapability() != null && getCapabilityResult.getCapability().getNodes() != null) {

                            for (Node node : getCapabilityResult.getCapability().getNodes()) {
                                // Only the first nearby node is used; the return stops the loop,
                                // so fetchProfiles runs at most once per result.
                                if (node.isNearby()) {
                                    nodeId = node.getId();

                                    fetchProfiles();

                                    return;
                                }
                            }

                            toast(ConfirmationActivity.FAILURE_ANIMATION, getString(R.string.no_connected_handheld), true);

                        } else {
                            toast(ConfirmationActivity.FAILURE_ANIMATION, getString(R.string.no_connected_handheld), true);
                        }
                    }
                });
    }

    private void fetchProfiles() {
        // Reads every data item visible to this client and keeps only those whose path starts with
        // "/profiles".
        Wearable.DataApi.getDataItems(mGoogleApiClient)
                .setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(@NonNull DataItemBuffer dataItems) {
                        ArrayList<Profile> list = new ArrayList<>();
                        // On a failed status the list stays empty, so updateList shows "no
                        // profiles" and closes the activity.
                        if (dataItems.getStatus().isSuccess()) {
                            Iterator<DataItem> items = dataItems.iterator();
                            while(items.hasNext()) {
                                DataItem item = items.next();
                                if (item.getUri().getPath().startsWith("/profiles")) {
                                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                                    DataMap profileMap = dataMapItem.getDataMap();

                                    final Profile profile = new Profile();
                                    profile.title = profileMap.getString("profile_name");
                                    profile.uid = (String) profileMap.get("profile_uid");
                                    // The sort key is the numeric last path segment, so
                                    // "/profiles/2" sorts before "/profiles/10".
                                    // ContentUris.parseId throws NumberFormatException if that
                                    // segment is not a number.
                                    profile.sort = ContentUris.parseId(item.getUri());

                                    // The icon loads asynchronously and can finish after the list
                                    // is shown; until then the adapter shows the default icon.
                                    new BitmapLoaderTask(mGoogleApiClient, profile, profileMap.getAsset("profile_icon")).execute();

                                    list.add(profile);
                                }
                            }
                        }
                        Collections.sort(list);
                        updateList(list);
                        // The buffer is released only after every item has been copied into
                        // Profile fields, since items must not be read after release.
                        dataItems.release();
                    }
                });
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads one profile's icon from its asset. The blocking await runs in doInBackground so it
     * stays off the main thread; onPostExecute stores the result on the shared Profile object.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap>
    {
        private GoogleApiClient client;
        private Profile profile;
        private Asset asset;

        private BitmapLoaderTask(GoogleApiClient client, Profile profile, Asset asset) {
            this.client = client;
            this.profile = profile;
            this.asset = asset;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A missing asset or stream returns null, which makes the adapter keep the default
            // icon.
            if (this.asset != null) {
                DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(client, this.asset).await();
                InputStream stream = result.getInputStream();
                if (stream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // the bitmap is already decoded
                    }
                    return bitmap;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap res) {
            profile.icon = res;
            // Rebinds all rows, so the row that shares this Profile object picks up the new icon.
            notifyDataSetChanged();
        }
    }

    private void updateList(final ArrayList<Profile> list) {
        // An empty list never reaches the adapter; the failure confirmation closes the activity
        // instead.
        if (list.size() > 0) {
            adapter.setData(list);
            setUiState(false);

        } else {
            toast(ConfirmationActivity.FAILURE_ANIMATION, getString(R.string.no_profiles_found), true);
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the profile uid set in onBindViewHolder; rows whose uid was null are ignored.
        if (viewHolder.itemView.getTag() != null) {
            activateProfile((String) viewHolder.itemView.getTag());
        }
    }

    @Override
    public void onTopEmptyRegionClick() {}

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        pickNode();
    }

    /**
     * Shows a full-screen `ConfirmationActivity` with the given animation and message; with finish
     * true this activity closes behind it.
     */
    private void toast(int type, String text, boolean finish) {
        final Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, type);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, text);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    private void activateProfile(String uid) {
        if (nodeId != null) {
            // getBytes uses the platform default charset, so the receiver must decode the uid with
            // the same charset.
            final byte[] data = uid.getBytes();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, "/activate_profile", data)
                    .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(@NonNull MessageApi.SendMessageResult result) {
                            // Success closes the app; failure keeps the list open so the user can
                            // tap again.
                            if (result.getStatus().isSuccess())
                                toast(ConfirmationActivity.SUCCESS_ANIMATION, getString(R.string.profile_activated), true);
                            else
                                toast(ConfirmationActivity.FAILURE_ANIMATION, getString(R.string.failed_to_activate), false);
                        }
                    });

        } else {
            // Without a node no message is sent, but the list stays open.
            toast(ConfirmationActivity.FAILURE_ANIMATION, getString(R.string.no_connected_handheld), false);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    /**
     * Binds Profile objects to list rows. mData is only assigned by setData, which also triggers a
     * full rebind.
     */
    private static final class ProfileAdapter extends WearableListView.Adapter {
        private ArrayList<Profile> mData;
        private final LayoutInflater mInflater;
        private final Context mContext;

        public void setData(ArrayList<Profile> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public ProfileAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row takes its size from the list's layout
            // parameters rather than from the XML root's.
            return new ItemViewHolder(mInflater.inflate(R.layout.list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            Profile profile = mData.get(position);
            itemHolder.text.setText(profile.title);
            // The uid is stored on the row view so onClick can recover which profile was tapped.
            itemHolder.itemView.setTag(profile.uid);
            // The icon is null until its BitmapLoaderTask finishes, or permanently if the data
            // item had no asset.
            if (profile.icon != null) {
                final Drawable d = new BitmapDrawable(mContext.getResources(), profile.icon);
                itemHolder.icon.setImageDrawable(d);
            } else {
                itemHolder.icon.setImageResource(R.drawable.ic_phonelink_setup_white_24dp);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Caches the circle and title views found once per inflated row.
         */
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private CircledImageView icon;
            private TextView text;

            public ItemViewHolder(View itemView) {
                super(itemView);
                icon = (CircledImageView) itemView.findViewById(R.id.circle);
                text = (TextView) itemView.findViewById(R.id.title);
            }
        }
    }
}
