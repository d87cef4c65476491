/*
 * Tests the profile list's selection actions, its manual drag order, and export and import, all
 * under Robolectric. Each test stores profiles through Host, opens ProfilesList, drives it with
 * long presses, clicks, menu items and dialogs, then checks the rows, the provider and the files
 * under the export folder. Before each test, the AsyncTask executor is replaced so that each task
 * is only queued in the shared static BACKGROUND list. menuWithPermission later runs the queued
 * tasks one by one on threads of its own and empties the list again, so no task leaks into the
 * next call or test.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static de.lorleren.android.quickprofiles.Host.profile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.WifiSetting;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {
    /**
     * Export writes into this folder under external storage and import reads from it; the tests
     * check whether it and its files exist.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "quickprofiles");
    /**
     * The import's and export's background work, held until the screen has laid out their "in
     * progress" message: the support library's Snackbar never shows a message that comes while
     * the one before is not yet laid out, so a faster thread made the tests fail at random.
     */
    private static final ArrayList<Runnable> BACKGROUND = new ArrayList<>();

    @Before
    public void holdBackgroundWork() {
        // The list is static and outlives each test instance, so tasks left over from an earlier
        // test are dropped here.
        BACKGROUND.clear();
        // From here on, an AsyncTask's execute only adds its work to BACKGROUND; nothing runs
        // until menuWithPermission starts it.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
    }

    private static ProfilesList open() {
        // setupActivity takes the activity through create, start and resume; the idle then runs
        // the posted work that lays out the rows.
        ProfilesList list = Robolectric.setupActivity(ProfilesList.class);
        Host.idle();
        return list;
    }

    private static RecyclerView rows(ProfilesList list) {
        return (RecyclerView) list.findViewById(R.id.recyclerview);
    }

    private static List<String> titles() {
        // A new list is opened on each call, so the titles reflect the provider's state as a fresh
        // screen loads it.
        return Host.rowTitles(rows(open()));
    }

    private static View screen(ProfilesList list) {
        return list.getWindow().getDecorView();
    }

    /**
     * The menu item, then the system's answer to the storage permission request. The background
     * work runs on its own thread; while it runs, or waits for the main thread, the rows laid out
     * must still match what the list's adapter counts.
     */
    private static void menuWithPermission(ProfilesList list, int item, String permission, int request,
                                           boolean granted) throws Exception {
        // The string resource id itself serves as the menu item's id.
        list.onOptionsItemSelected(new RoboMenuItem(item));
        if (item == R.string.importdata) {
            // An import first asks for confirmation, and its positive button is clicked before the
            // permission answer arrives.
            Host.confirm();
        }
        if (granted) {
            // The permission is granted only when the answer says so, so the app's own permission
            // check agrees with the result passed next.
            shadowOf(Host.app()).grantPermissions(permission);
        }
        list.onRequestPermissionsResult(request, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Host.idle();
        // Each queued task gets a thread of its own. join waits for up to half a second, and then
        // the row count is checked while the task may still be running. waitFor keeps idling the
        // main looper until the thread ends, so anything the task posts back to the main thread
        // also runs.
        for (Runnable work : BACKGROUND) {
            Thread worker = new Thread(work);
            worker.start();
            worker.join(500);
            assertEquals(rows(list).getChildCount(), rows(list).getAdapter().getItemCount());
            Host.waitFor(() -> !worker.isAlive());
        }
        // Without this, the next call would run the same tasks again.
        BACKGROUND.clear();
    }

    @Test
    public void longPressSelectsProfilesToDuplicateOrDeleteWithTheirFiles() throws Exception {
        // Beta carries one WifiSetting, so its copy can later be checked for exactly one setting.
        Profile[] stored = Host.store(profile("Alpha"), profile("Beta", new WifiSetting()));
        Images.write(stored[1].getIconFile(Host.app()));
        Images.write(stored[1].getWallpaperFile(Host.app(), false));
        // Marks Alpha as the last profile, which the header row at position 0 then shows as its
        // title.
        prefs().edit().putString("last_profile_uid", stored[0].uid).commit();
        ProfilesList list = open();

        // the header row is no profile: a long press on it selects nothing
        Host.row(rows(list), 0).performLongClick();
        Host.idle();
        assertFalse(Host.texts(screen(list)).contains("1 selected"));

        // Position 0 is the header and position 1 is Alpha, so this long press selects Beta.
        Host.row(rows(list), 2).performLongClick();
        Host.idle();
        assertTrue(Host.texts(screen(list)).contains("1 selected"));
        Host.click(screen(list), list.getString(R.string.duplicate));
        // The header still shows Alpha, and the duplicate is added after the existing rows, titled
        // with " Copy".
        assertEquals(asList("Alpha", "Alpha", "Beta", "Beta Copy"), Host.rowTitles(rows(list)));
        // Provider index 2 is the copy: the provider holds Alpha, Beta and the copy, one position
        // lower than the rows because of the header.
        Profile copy = Host.app().getProvider().getProfile(2);
        assertNotEquals(stored[1].uid, copy.uid);
        assertEquals(1, copy.settings.size());

        // The long press on Alpha starts the selection; while selecting, a plain click on Beta
        // adds it, which makes the "2 selected" checked next.
        Host.row(rows(list), 1).performLongClick();
        Host.row(rows(list), 2).performClick();
        Host.idle();
        assertTrue(Host.texts(screen(list)).contains("2 selected"));
        // Duplicate is no longer offered once two profiles are selected.
        assertFalse(Host.texts(screen(list)).contains(list.getString(R.string.duplicate)));
        Host.click(screen(list), list.getString(R.string.delete));
        // Confirms the delete dialog; the services it starts then run, so the deletion is fully
        // applied.
        Host.confirm();
        Host.runStartedServices();

        // the header stays, empty, while the last profile's uid names a deleted one
        assertEquals(asList("", "Beta Copy"), titles());
        // Deleting Beta also removed the icon and wallpaper files written for it at the start.
        assertFalse(stored[1].getIconFile(Host.app()).exists());
        assertFalse(stored[1].getWallpaperFile(Host.app(), false).exists());
    }

    @Test
    public void rowsDraggedInManualOrderStayInThatOrder() throws Exception {
        // Sort order "-1" selects the manual order this test drags rows in.
        prefs().edit().putString("sort_order", "-1").commit();
        Host.store(profile("One"), profile("Two"), profile("Three"));
        // The controller is kept so that the activity can be paused, stopped and destroyed as a
        // user leaving it would.
        ActivityController<ProfilesList> controller = Robolectric.buildActivity(ProfilesList.class).setup();
        Host.idle();
        RecyclerView rows = rows(controller.get());
        // what ItemTouchHelper tells the list while a row is dragged below the next one, then dropped
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(
                ReflectionHelpers.getField(controller.get(), "itemTouchHelper"), "mCallback");
        // No last profile is stored, so no header row comes first; positions 0 and 1 are One and
        // Two, and the move puts One below Two.
        assertTrue(drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1)));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // Leaving the screen, then running the services that were started on the way, before the
        // order is read back.
        controller.pause().stop().destroy();
        Host.runStartedServices();

        assertEquals(asList("Two", "One", "Three"), titles());
        // After a restart the profiles are loaded from the preferences again, so the order must
        // have been stored there, not only on the screen.
        Host.restart();
        assertEquals(asList("Two", "One", "Three"), titles());
    }

    @Test
    public void exportWritesTheProfilesAndTheirFilesOnlyWithThePermission() throws Exception {
        // Home has a setting and an icon file, so the export has both JSON and a picture to write.
        Profile home = Host.store(profile("Home", new WifiSetting()))[0];
        Images.write(home.getIconFile(Host.app()));
        ProfilesList list = open();
        // With the permission denied, the export writes nothing, so the folder must not appear.
        menuWithPermission(list, R.string.exportdata, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ProfilesList.REQUEST_WRITE_STORAGE_PERMISSIONS, false);
        Host.idle();
        assertFalse(folder.exists());
        // files of an earlier export that no profile has now do not stay
        File stale = Images.write(new File(new File(folder, "old"), "gone.webp"));

        // The same export, this time with the permission granted.
        menuWithPermission(list, R.string.exportdata, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ProfilesList.REQUEST_WRITE_STORAGE_PERMISSIONS, true);
        final File json = new File(folder, "profiles.json");
        final View screen = screen(list);
        // The message with the JSON file's path shows only once the background work has finished.
        Host.waitFor(() -> Host.texts(screen).contains(list.getString(R.string.profiles_exported_to, json)));
        assertTrue(new File(folder, ".nomedia").exists());
        assertFalse(stale.exists());
        // The icon is exported under the profile's uid with the .webp extension.
        assertTrue(new File(folder, home.uid + ".webp").exists());
        // Reading the export back into the provider proves that the file parses and holds Home.
        assertTrue(Host.app().getProvider().loadFromFile(json));
        assertEquals("Home", Host.app().getProvider().getProfile(0).title);
    }

    @Test
    public void importReplacesTheProfilesAndRefusesMissingOrBadFiles() throws Exception {
        Host.store(profile("Local"), profile("Other"));
        final ProfilesList list = open();
        final View screen = screen(list);
        final File json = new File(folder, "profiles.json");
        menuWithPermission(list, R.string.importdata, Manifest.permission.READ_EXTERNAL_STORAGE,
                ProfilesList.REQUEST_READ_STORAGE_PERMISSIONS, true);
        // With no file in the folder, the import reports the path it looked for.
        Host.waitFor(() -> Host.texts(screen).contains(list.getString(R.string.exported_file_not_found, json)));

        // The folder must exist before the bad files can be written into it.
        folder.mkdirs();
        // Three files the import must refuse: an empty one, cut-off JSON, and complete JSON whose
        // setting is not accepted. Each one shows could_not_import, which is dismissed with OK
        // before the next try.
        for (String bad : new String[]{"", "[{\"uid\":", "[{\"title\":\"X\",\"settings\":[{\"type\":\"gps\"}]}]"}) {
            try (FileWriter out = new FileWriter(json)) {
                out.write(bad);
            }
            menuWithPermission(list, R.string.importdata, Manifest.permission.READ_EXTERNAL_STORAGE,
                    ProfilesList.REQUEST_READ_STORAGE_PERMISSIONS, true);
            Host.waitFor(() -> Host.texts(screen).contains(list.getString(R.string.could_not_import)));
            Host.click(screen, list.getString(android.R.string.ok));
        }
        // None of the failed imports changed the profiles.
        assertEquals(asList("Local", "Other"), Host.rowTitles(rows(list)));

        try (FileWriter out = new FileWriter(json)) {
            // A valid file with one profile, uid u-trip, and a wifi setting; its icon sits beside
            // it as u-trip.webp.
            out.write("[{\"uid\":\"u-trip\",\"title\":\"Trip\",\"settings\":[{\"type\":\"wifi\",\"value\":0}]}]");
        }
        Images.write(new File(folder, "u-trip.webp"));
        menuWithPermission(list, R.string.importdata, Manifest.permission.READ_EXTERNAL_STORAGE,
                ProfilesList.REQUEST_READ_STORAGE_PERMISSIONS, true);
        Host.waitFor(() -> Host.texts(screen).contains(list.getString(R.string.profiles_imported)));
        // The import replaces the profiles instead of adding to them, so only Trip remains.
        assertEquals(asList("Trip"), Host.rowTitles(rows(list)));
        assertTrue(Host.app().getProvider().getProfile("u-trip").getIconFile(Host.app()).exists());
        assertTrue(Host.app().getProvider().getProfile("u-trip").settings.get(0) instanceof WifiSetting);
    }
}
