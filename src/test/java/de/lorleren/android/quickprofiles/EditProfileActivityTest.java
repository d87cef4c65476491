/*
 * Drives the profile editor under Robolectric from the outside. Each test opens
 * EditProfileActivity with a stored profile passed as JSON in its intent, acts on rows, sheets,
 * pickers and dialogs, saves through the menu, and reads the result back from the app's provider
 * or from the files the editor writes. Preferences such as expand_settings are set before the
 * editor opens, since they decide how its rows start. The shadow class stands in for a device that
 * ties two volumes. The tap, drag and bar helpers feed row widgets the events a user would.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static de.lorleren.android.quickprofiles.Host.profile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.SettingsFactory;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;

import java.io.File;

/**
 * A tall window, so every row these tests reach is laid out; findViewHolderForAdapterPosition
 * hands out holders only for rows that are bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class EditProfileActivityTest {

    /** A device that ties the notification volume to the ring volume. */
    @Implements(AudioManager.class)
    public static class ShadowTiedAudioManager extends ShadowAudioManager {
        /**
         * Every ring volume change also moves the notification stream to the same index, as on a
         * device that ties the two; only the test that names this shadow in its Config gets it.
         */
        @Implementation
        @Override
        protected void setStreamVolume(int streamType, int index, int flags) {
            super.setStreamVolume(streamType, index, flags);
            if (streamType == AudioManager.STREAM_RING) {
                super.setStreamVolume(AudioManager.STREAM_NOTIFICATION, index, flags);
            }
        }
    }

    /**
     * Opens the editor with the profile's JSON as the profile_json extra, or with no extra for a
     * new profile. It runs the editor to the resumed state and then idles, so work posted while
     * starting has run before the caller looks at rows.
     */
    static EditProfileActivity edit(Profile stored) {
        Intent intent = new Intent(Host.app(), EditProfileActivity.class);
        if (stored != null) {
            intent.putExtra("profile_json", stored.toJson());
        }
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        Host.idle();
        return editor;
    }

    static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /**
     * Presses the Save menu item, then runs the services started meanwhile, so the provider
     * already holds the saved profile when the caller reads it.
     */
    static void save(EditProfileActivity editor) throws Exception {
        editor.onOptionsItemSelected(new RoboMenuItem(R.string.save));
        Host.runStartedServices();
    }

    @Test
    public void aNewProfileFromTheListIsSavedAndListedAnUntitledOneToo() throws Exception {
        ProfilesList list = Robolectric.setupActivity(ProfilesList.class);
        // The list's add button starts the editor; the editor is built from that started intent,
        // as the platform would do.
        list.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.profile_title)).setText("Home");
        save(editor);
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());

        // A new profile saved without a title is stored too, and is listed as untitled.
        save(edit(null));
        // A fresh list shows both profiles, in this order.
        list = Robolectric.setupActivity(ProfilesList.class);
        Host.idle();
        assertEquals(asList("Home", "untitled"), Host.rowTitles(rows(list)));
    }

    @Test
    public void backAsksBeforeDiscardingAChangedTitleAndLeavesAnUnchangedProfile() throws Exception {
        // Back with nothing changed finishes the editor at once.
        Profile home = Host.store(profile("Home"))[0];
        EditProfileActivity editor = edit(home);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        editor = edit(home);
        ((EditText) editor.findViewById(R.id.profile_title)).setText("House");
        // Up, sent as the home menu item, with a changed title only shows the discard question.
        // Confirming it finishes the editor, and the stored title is still Home since nothing was
        // saved.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(editor.isFinishing());
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.discard_changes_msg)));
        Host.confirm();
        assertTrue(editor.isFinishing());
        assertEquals("Home", Host.app().getProvider().getProfile(home.uid).title);
    }

    @Test
    public void theSheetOffersTheMissingSettingsAndAddsTheChosenOneOpen() throws Exception {
        // The profile already has Wi-Fi and a notification ringtone, so the sheet offers every
        // other setting: two fewer than the full list.
        EditProfileActivity editor = edit(Host.store(profile("Home", new WifiSetting(),
                new RingtoneSetting(RingtoneManager.TYPE_NOTIFICATION)))[0]);
        editor.findViewById(R.id.fab).performClick();
        Host.idle();
        DialogFragment sheet = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("addSetting");
        RecyclerView grid = (RecyclerView) sheet.getView();
        assertEquals(SettingsFactory.getAllSettings().size() - 2, grid.getAdapter().getItemCount());
        // The phone ringtone is still offered while the notification one is not, so ringtones are
        // told apart by their type and not only by class.
        assertTrue(Host.texts(grid).contains(editor.getString(R.string.phone_ringtone)));
        assertFalse(Host.texts(grid).contains(editor.getString(R.string.notification_ringtone)));
        // Tapping the first cell adds ringer mode as the last row, and that new row is the only
        // one opened.
        grid.getChildAt(0).performClick();
        Host.idle();

        assertEquals(asList(editor.getString(R.string.wifi), editor.getString(R.string.notification_ringtone),
                editor.getString(R.string.ringer_mode)), Host.rowTitles(rows(editor)));
        assertEquals(View.VISIBLE, Host.row(rows(editor), 2).findViewById(R.id.details).getVisibility());
        assertEquals(View.GONE, Host.row(rows(editor), 0).findViewById(R.id.details).getVisibility());

        // A profile holding every setting gets a message instead of the sheet; it is opened from
        // JSON without being stored.
        Profile full = profile("Full");
        full.settings.addAll(SettingsFactory.getAllSettings());
        editor = edit(full);
        editor.findViewById(R.id.fab).performClick();
        Host.idle();
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.no_settings_available)));
    }

    @Test
    @Config(shadows = ShadowTiedAudioManager.class)
    public void ringVolumeBesideNotificationVolumeIsRefusedWhereTheDeviceTiesThem() throws Exception {
        // The profile holds only the notification volume; with the tied shadow, adding ring volume
        // is refused with a dialog and the row count stays one.
        EditProfileActivity editor = edit(Host.store(profile("Loud",
                new VolumeSetting(AudioManager.STREAM_NOTIFICATION)))[0]);
        editor.onSettingSelected(new VolumeSetting(AudioManager.STREAM_RING));
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.volumes_tied_messge)));
        assertEquals(1, rows(editor).getAdapter().getItemCount());
    }

    @Test
    public void aSettingThatNeedsTheWriteGrantPromptsForItAndStays() {
        // Without the write-settings grant, choosing display timeout shows the grant prompt, and
        // the new profile still ends with one row.
        AppOpsManager ops = (AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        EditProfileActivity editor = edit(null);
        editor.onSettingSelected(new DisplayTimeoutSetting());
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.needs_write_settings_permission)));
        assertEquals(1, rows(editor).getAdapter().getItemCount());
    }

    @Test
    public void rowsOpenOneAtATimeOrAllWithExpandSettingsAndDelete() throws Exception {
        Profile two = Host.store(profile("Two", new WifiSetting(), new VolumeSetting(AudioManager.STREAM_MUSIC)))[0];
        EditProfileActivity editor = edit(two);
        RecyclerView rows = rows(editor);
        // Opening a row shows its details; opening another closes the first, so at most one is
        // open.
        Host.row(rows, 0).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, Host.row(rows, 0).findViewById(R.id.details).getVisibility());
        Host.row(rows, 1).performClick();
        Host.idle();
        assertEquals(View.GONE, Host.row(rows, 0).findViewById(R.id.details).getVisibility());
        assertEquals(View.VISIBLE, Host.row(rows, 1).findViewById(R.id.details).getVisibility());

        // Deleting Wi-Fi leaves only music; this deletion is never saved.
        Host.row(rows, 0).findViewById(R.id.delete).performClick();
        Host.idle();
        assertEquals(asList(editor.getString(R.string.stream_music)), Host.rowTitles(rows));

        // Reopening reads the stored profile, which still has both settings because the deletion
        // was not saved; with expand_settings every row starts open.
        prefs().edit().putBoolean("expand_settings", true).commit();
        rows = rows(edit(two));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, Host.row(rows, i).findViewById(R.id.details).getVisibility());
        }
    }

    @Test
    public void theIconNeedsTheProAppThenAPickedImageBecomesTheIconOnSave() throws Exception {
        final EditProfileActivity editor = edit(null);
        // Without the pro app, tapping the icon only shows a hint pointing to the store.
        editor.findViewById(R.id.icon).performClick();
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.store_hint)));

        Host.installPro();
        editor.findViewById(R.id.icon).performClick();
        assertTrue(Host.dialogTexts().containsAll(asList(editor.getString(R.string.qpp),
                editor.getString(R.string.pick_image))));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 1, 1);
        // With the pro app installed, the dialog item at position 1 is the one that starts an
        // ACTION_PICK for a result.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = new File(Host.app().getCacheDir(), "picked.png");
        Images.write(image);
        // The picked file comes back as the result's data uri.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final File cache = editor.getCacheDir();
        // The image is handled asynchronously, so the test polls until a pending .tmp file shows
        // up in the cache; names starting with wp- are left out so a wallpaper temp file is not
        // taken for the icon.
        Host.waitFor(() -> cache.list((dir, name) -> name.endsWith(".tmp") && !name.startsWith("wp-")).length > 0);
        ((EditText) editor.findViewById(R.id.profile_title)).setText("Pictured");
        save(editor);
        // Saving turns the pending image into the profile's icon file.
        Profile saved = Host.app().getProvider().getProfile(0);
        assertTrue(saved.getIconFile(Host.app()).exists());

        // a picked image that cannot be loaded drops the pending one and keeps the stored icon
        EditProfileActivity again = edit(saved);
        // First a readable image, then a file that does not exist: after each result the wait
        // holds until a .tmp file exists exactly when the picked file was readable.
        for (File picked : asList(image, new File(cache, "gone.png"))) {
            again.findViewById(R.id.icon).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                    .performItemClick(null, 1, 1);
            shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Host.waitFor(() -> (cache.list((dir, name) -> name.endsWith(".tmp")).length > 0) == (picked == image));
        }
        // Back then finishes without asking, and the stored icon is still in place.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(saved.getIconFile(Host.app()).exists());
    }

    /**
     * Sends a down and an up at x, one pixel from the top edge, 50 ms apart, which the view takes
     * as a tap.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static String description(RecyclerView rows, int row) {
        return ((TextView) Host.row(rows, row).findViewById(R.id.description)).getText().toString();
    }

    private static SeekBar bar(RecyclerView rows, int row) {
        return (SeekBar) Host.row(rows, row).findViewById(R.id.seekbar);
    }

    /** What a drag on a row's bar reports to the row: start, the new position, stop. */
    private static void drag(RecyclerView rows, int row, int progress) {
        // The row's view holder is itself the bar listener, so calling it directly skips touch
        // handling on the bar.
        SeekBar.OnSeekBarChangeListener holder = (SeekBar.OnSeekBarChangeListener) rows.findViewHolderForAdapterPosition(row);
        holder.onStartTrackingTouch(bar(rows, row));
        holder.onProgressChanged(bar(rows, row), progress, true);
        holder.onStopTrackingTouch(bar(rows, row));
    }

    @Test
    public void eachRowEditsItsSettingAndShowsTheStoredValueWhenOpenedAgain() throws Exception {
        // Opens every row so each row's widgets are bound and can be reached.
        prefs().edit().putBoolean("expand_settings", true).commit();
        Profile all = Host.store(profile("All", new WifiSetting(), new VolumeSetting(AudioManager.STREAM_MUSIC),
                new RingerModeSetting(), new DisplayTimeoutSetting(), new DisplayBrightnessSetting()))[0];
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Music starts at step 1, so the live preview during a drag and its undo afterwards can be
        // told apart.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        EditProfileActivity editor = edit(all);
        RecyclerView rows = rows(editor);

        Host.row(rows, 0).findViewById(R.id.on).performClick();
        Host.idle();
        assertEquals(editor.getString(R.string.will_turn_on), description(rows, 0));

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar(rows, 1).getMax());
        SeekBar.OnSeekBarChangeListener volume = (SeekBar.OnSeekBarChangeListener) rows.findViewHolderForAdapterPosition(1);
        volume.onStartTrackingTouch(bar(rows, 1));
        // While the bar is held, the stream plays at the dragged step; letting go puts it back to
        // 1.
        volume.onProgressChanged(bar(rows, 1), 4, true);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.onStopTrackingTouch(bar(rows, 1));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View selector = Host.row(rows, 2).findViewById(R.id.swipeSelector);
        // A tap at the selector's right edge picks its last choice, ring and vibrate.
        tap(selector, selector.getWidth() - 1);
        assertEquals("Will set to Ring and vibrate", description(rows, 2));

        // Timeout step 3 reads as 2 minutes; brightness step 0 reads as automatic and step 30 as a
        // percent.
        drag(rows, 3, 3);
        assertEquals("Will set to 2 minutes", description(rows, 3));
        drag(rows, 4, 0);
        assertEquals("Will set to Automatic", description(rows, 4));
        drag(rows, 4, 30);
        assertEquals("Will set to 30 %", description(rows, 4));
        save(editor);

        // Reopening the saved profile shows each value again: the on radio, step 4 with the
        // stream's max in the text, the selector's choice and both bar positions.
        rows = rows(edit(Host.app().getProvider().getProfile(all.uid)));
        assertTrue(((RadioButton) Host.row(rows, 0).findViewById(R.id.on)).isChecked());
        assertEquals("Will set volume to 4 of " + bar(rows, 1).getMax(), description(rows, 1));
        assertEquals(4, bar(rows, 1).getProgress());
        assertTrue(((TextView) Host.row(rows, 2).findViewById(R.id.swipeSelector)).getText().toString()
                .contains("Ring and vibrate"));
        assertEquals(3, bar(rows, 3).getProgress());
        assertEquals(30, bar(rows, 4).getProgress());
    }

    @Test
    public void pickersFillTheRingtoneAndTheWallpaperWhichMovesOnSaveAndGoesWithItsSetting() throws Exception {
        prefs().edit().putBoolean("expand_settings", true).commit();
        Profile pics = Host.store(profile("Pics", new RingtoneSetting(RingtoneManager.TYPE_NOTIFICATION),
                new WallpaperSetting()))[0];
        final EditProfileActivity editor = edit(pics);
        RecyclerView rows = rows(editor);

        // The ringtone row's button opens the system ringtone picker; its result carries the
        // picked uri as an extra.
        Host.row(rows, 0).findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/audio/7")));

        // The wallpaper row's button starts an image pick; the picked file is copied to the
        // profile's temporary wallpaper path.
        Host.row(rows, 1).findViewById(R.id.button).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File image = Images.write(new File(Host.app().getCacheDir(), "beach.png"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Both the copy and the preview come later, so each is waited for before saving.
        final File temp = pics.getWallpaperFile(editor, true);
        Host.waitFor(() -> temp.exists());
        Host.waitFor(() -> ((ImageView) Host.row(rows(editor), 1).findViewById(R.id.wallpaper_preview))
                .getDrawable() != null);
        // Saving stores the ringtone uri and moves the wallpaper from the temporary path to the
        // stored one, so the temp file is gone afterwards.
        save(editor);

        Profile saved = Host.app().getProvider().getProfile(pics.uid);
        assertEquals("content://media/audio/7", ((RingtoneSetting) saved.settings.get(0)).ringtoneUri);
        File wallpaper = saved.getWallpaperFile(Host.app(), false);
        assertTrue(wallpaper.exists());
        assertFalse(temp.exists());

        EditProfileActivity again = edit(saved);
        // Deleting the wallpaper setting and saving also removes its stored file.
        Host.row(rows(again), 1).findViewById(R.id.delete).performClick();
        save(again);
        assertFalse(wallpaper.exists());
    }
}
