/*
 * Tests the phone-to-watch path. Saving profiles publishes one data item per profile under
 * /profiles/ plus its list index, with the name, the uid and an icon asset when an icon file
 * exists. The watch's MainActivity reads these items into its list. A tap there starts a
 * ConfirmationActivity and, only while Bluetooth is enabled, activates the profile on the phone,
 * which shows up as last_profile_uid once the started services run. The helpers read the items
 * through a connected client, store three profiles of which only Beta has an icon, and wait for
 * the watch screen to settle.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static de.lorleren.android.quickprofiles.Host.profile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.lorleren.android.quickprofiles.data.Profile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /** The data items the watch sees, by path. */
    private static TreeMap<String, DataMap> items() {
        // A TreeMap keeps paths in string order, so /profiles/0 to /profiles/2 come sorted; a
        // tenth item would put /profiles/10 before /profiles/2.
        GoogleApiClient client = new GoogleApiClient.Builder(Host.app()).addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        TreeMap<String, DataMap> items = new TreeMap<>();
        for (DataItem item : Wearable.DataApi.getDataItems(client).await()) {
            items.put(item.getUri().getPath(), DataMapItem.fromDataItem(item).getDataMap());
        }
        return items;
    }

    private static Profile[] storeWithIcon() throws Exception {
        Profile[] profiles = {profile("Alpha"), profile("Beta"), profile("Gamma")};
        // Only Beta, index 1, gets an icon file, written before storing so that the save can
        // attach it.
        Images.write(profiles[1].getIconFile(Host.app()));
        return Host.store(profiles);
    }

    private static MainActivity watch() throws Exception {
        final MainActivity watch = Robolectric.setupActivity(MainActivity.class);
        Host.waitFor(() -> watch.isFinishing() || watch.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return watch;
    }

    private static String confirmation(MainActivity watch) {
        Intent shown = shadowOf(watch).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), shown.getComponent().getClassName());
        // Joins animation type and message, so a failed tap reads as "3 Failed to activate".
        return shown.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0) + " "
                + shown.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE);
    }

    @Test
    public void everySaveSendsTheProfilesToTheWatchAndDropsStaleItems() throws Exception {
        Profile[] stored = storeWithIcon();
        TreeMap<String, DataMap> items = items();
        assertEquals(asList("/profiles/0", "/profiles/1", "/profiles/2"), asList(items.keySet().toArray()));
        assertEquals("Alpha", items.get("/profiles/0").getString("profile_name"));
        assertEquals(stored[1].uid, items.get("/profiles/1").getString("profile_uid"));
        // Alpha has no icon file, so its item carries no icon asset.
        assertNull(items.get("/profiles/0").getAsset("profile_icon"));

        GoogleApiClient client = new GoogleApiClient.Builder(Host.app()).build();
        // Beta's asset is read back byte by byte and must equal its icon file.
        InputStream icon = Wearable.DataApi.getFdForAsset(client, items.get("/profiles/1").getAsset("profile_icon"))
                .await().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = icon.read()) >= 0; ) {
            bytes.write(b);
        }
        assertArrayEquals(Files.readAllBytes(stored[1].getIconFile(Host.app()).toPath()), bytes.toByteArray());

        // Deleting index 0 and saving again must remove /profiles/2 and shift Beta to /profiles/0,
        // so no stale item lingers.
        Host.app().getProvider().deleteProfile(Host.app(), 0);
        Host.app().getProvider().save(Host.app());
        Host.runStartedServices();
        items = items();
        assertEquals(asList("/profiles/0", "/profiles/1"), asList(items.keySet().toArray()));
        assertEquals("Beta", items.get("/profiles/0").getString("profile_name"));
    }

    @Test
    @Config(qualifiers = "watch")
    public void aTapOnTheWatchActivatesThatProfileOnThePhoneOnlyWhileTheLinkIsUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // sort_order "1" lists Gamma, Beta, Alpha on the watch, so row 1 is Beta with the icon and
        // row 2 is Alpha, stored[0].
        prefs().edit().putString("sort_order", "1").commit();
        Profile[] stored = storeWithIcon();

        MainActivity watch = watch();
        final RecyclerView rows = (RecyclerView) watch.findViewById(R.id.list);
        assertEquals(asList("Gamma", "Beta", "Alpha"), Host.rowTitles(rows));
        // The icon is waited for until Beta's row holds a bitmap, since it is not there right
        // after the list shows.
        Host.waitFor(() -> ((ImageView) Host.row(rows, 1).findViewById(R.id.circle)).getDrawable() instanceof BitmapDrawable);

        // while the link is down a tap reaches nothing and the list stays for another try
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Host.row(rows, 2).performClick();
        Host.idle();
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION + " Failed to activate", confirmation(watch));
        assertFalse(watch.isFinishing());
        // Even after the started services run, no profile may be recorded as last activated.
        Host.runStartedServices();
        assertNull(prefs().getString("last_profile_uid", null));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Host.row(rows, 2).performClick();
        Host.idle();
        // With the link up, the same tap closes the watch screen with a success confirmation and
        // Alpha becomes the last profile.
        assertTrue(watch.isFinishing());
        assertEquals(ConfirmationActivity.SUCCESS_ANIMATION + " Profile activated", confirmation(watch));
        Host.runStartedServices();
        assertEquals(stored[0].uid, prefs().getString("last_profile_uid", null));
    }

    @Test
    @Config(qualifiers = "watch")
    public void withoutAHandheldOrWithoutProfilesTheWatchSaysSoAndCloses() throws Exception {
        // Bluetooth, the link to the phone, is off
        MainActivity watch = watch();
        // Bluetooth off must end the screen with the no_connected_handheld message; with it on but
        // nothing stored, the no_profiles_found message.
        assertTrue(watch.isFinishing());
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION + " " + watch.getString(R.string.no_connected_handheld),
                confirmation(watch));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = watch();
        assertTrue(watch.isFinishing());
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION + " " + watch.getString(R.string.no_profiles_found),
                confirmation(watch));
    }
}
