/*
 * Tests the older preference screens: the profile editor, the app's settings screen, the WhatsNew
 * page and BrightnessHelper. Values live in the default SharedPreferences as strings, where "-1"
 * means no change and "-2" means automatic brightness. Dialog preferences are opened through
 * Preference's own onClick, changed through their check boxes and seek bar, and closed with
 * Host.confirm. Each test then checks the stored string, the summary, or the state of the window.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {
    /**
     * The editor must show a non-empty summary for each of these keys, even for the ones the test
     * never set.
     */
    private static final String[] PROFILE_KEYS = {"profile_name", "ringer_mode", "ringer_volume",
            "notification_volume", "media_volume", "alarm_volume", "system_volume", "call_volume", "wifi_state",
            "bt_state", "airplane_mode", "screen_timeout", "screen_brightness"};

    /** Opens a dialog preference's dialog, as a tap on it does. */
    private static android.app.Dialog open(Preference preference) {
        // onClick is protected in Preference, so reflection calls it the way a tap would; the
        // dialog it shows is then the latest one.
        ReflectionHelpers.callInstanceMethod(Preference.class, preference, "onClick");
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static PreferenceActivity editProfile() {
        PreferenceActivity editor = Robolectric.setupActivity(EditProfile.class);
        Host.idle();
        return editor;
    }

    @Test
    public void theOldEditorShowsEveryValueAndStoresAVolumeStep() {
        // Ringer mode 2 should read Vibrate, brightness 40 should read "40 %", and media volume 3
        // should read against the stream's maximum.
        prefs().edit().putString("ringer_mode", "2").putString("screen_brightness", "40")
                .putString("media_volume", "3").commit();
        PreferenceActivity editor = editProfile();
        for (String key : PROFILE_KEYS) {
            assertTrue(key, editor.findPreference(key).getSummary().length() > 0);
        }
        AudioManager audio = (AudioManager) editor.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals("Vibrate", editor.findPreference("ringer_mode").getSummary());
        assertEquals("40 %", editor.findPreference("screen_brightness").getSummary());
        assertEquals("3 / " + max, editor.findPreference("media_volume").getSummary());
        // A key that was never stored reads as No change.
        assertEquals("No change", editor.findPreference("wifi_state").getSummary());

        Preference ring = editor.findPreference("ringer_volume");
        // Unchecking No change and moving the bar to 5 stores "5", and the summary shows it
        // against the ring stream's maximum.
        android.app.Dialog dialog = open(ring);
        ((CheckBox) dialog.findViewById(R.id.chkNoChange)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(5);
        Host.confirm();
        assertEquals("5", prefs().getString("ringer_volume", null));
        assertEquals("5 / " + audio.getStreamMaxVolume(AudioManager.STREAM_RING), ring.getSummary());

        open(ring);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkNoChange)).setChecked(true);
        Host.confirm();
        assertEquals("-1", prefs().getString("ringer_volume", null));
        assertEquals("No change", ring.getSummary());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOldEditorTakesJpegOrPngWallpapersAndAsksForTheProAppForIcons() throws Exception {
        // Runs with Robolectric's native graphics, so the bitmaps written and read here hold real
        // pixels.
        PreferenceActivity editor = editProfile();
        Preference wallpaper = editor.findPreference("wallpaper");
        File text = new File(editor.getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("no image");
        }
        wallpaper.getOnPreferenceClickListener().onPreferenceClick(wallpaper);
        // The wallpaper click starts a picker for a result, and receiveResult hands the chosen
        // file back as that picker's answer.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // A file that is not an image is refused with a toast, and nothing is stored.
        assertEquals(editor.getString(R.string.wrong_image_type), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("wallpaper", null));

        wallpaper.getOnPreferenceClickListener().onPreferenceClick(wallpaper);
        pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri png = Uri.fromFile(Images.write(new File(editor.getCacheDir(), "wall.png")));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
        assertEquals(png.toString(), prefs().getString("wallpaper", null));

        // Now a started activity that nothing installed can handle fails; with the pro app absent,
        // the icon click shows the missing-app dialog instead.
        shadowOf(Host.app()).checkActivities(true);
        editor.findPreference("icon").getOnPreferenceClickListener().onPreferenceClick(editor.findPreference("icon"));
        assertTrue(Host.dialogTexts().contains(editor.getString(R.string.missing_qpp_message)));
    }

    @Test
    public void theOldBrightnessDialogPreviewsAndStoresNoChangeAutomaticOrAPercent() {
        PreferenceActivity editor = editProfile();
        Preference brightness = editor.findPreference("screen_brightness");
        android.app.Dialog dialog = open(brightness);
        ((CheckBox) dialog.findViewById(R.id.chkNoChange)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.chkAutomatic)).setChecked(true);
        // Automatic brightness is stored as "-2".
        Host.confirm();
        assertEquals("-2", prefs().getString("screen_brightness", null));

        dialog = open(brightness);
        ((CheckBox) dialog.findViewById(R.id.chkAutomatic)).setChecked(false);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar);
        // a drag on the bar previews on the window the percent that OK stores
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(brightness, "mSeekBarBrightnizer");
        // A progress of 39 previews as 0.40 on the window and is stored as "40": the bar counts
        // from 0 while the percent counts from 1.
        bar.setProgress(39);
        drag.onProgressChanged(bar, 39, true);
        Host.idle();
        assertEquals(0.40f, editor.getWindow().getAttributes().screenBrightness, 0.001f);
        Host.confirm();
        assertEquals("40", prefs().getString("screen_brightness", null));
        assertEquals("40 %", brightness.getSummary());

        dialog = open(brightness);
        ((CheckBox) dialog.findViewById(R.id.chkNoChange)).setChecked(true);
        // No change stores "-1" over the earlier percent.
        Host.confirm();
        assertEquals("-1", prefs().getString("screen_brightness", null));
    }

    @Test
    public void theOldBrightnessDialogGivesTheWindowBackItsOwnBrightnessOnEachClose() {
        PreferenceActivity editor = editProfile();
        Preference brightness = editor.findPreference("screen_brightness");
        // The brightness the window had before any dialog opened.
        float before = editor.getWindow().getAttributes().screenBrightness;
        // button2 closes the first dialog without saving; the second dialog is closed with OK.
        // After both closes the window is back at the original value.
        open(brightness).findViewById(android.R.id.button2).performClick();
        Host.idle();
        open(brightness);
        Host.confirm();
        assertEquals(before, editor.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void theOldSettingsStoreTheListChoicesAndPostTheShortcutWhenLeft() {
        // setup runs the settings activity up to resumed, so its summaries are filled in.
        ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
        ListPreference sort = (ListPreference) controller.get().findPreference("sort_order");
        assertEquals("Title ascending", sort.getSummary());
        assertEquals("No notification", controller.get().findPreference("notification").getSummary());
        // The change listener stores the chosen value and updates the summary; "2" reads as Last
        // activated first.
        sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "2");
        assertEquals("2", prefs().getString("sort_order", null));
        assertEquals("Last activated first", sort.getSummary());

        // With the shortcut enabled, pausing the settings screen posts a notification whose id is
        // R.string.statusbar_shortcut.
        prefs().edit().putBoolean("statusbar_shortcut", true).commit();
        controller.pause();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(R.string.statusbar_shortcut));
    }

    @Test
    public void whatsNewShowsItsPageWithTheStoreLinkAndCloses() throws Exception {
        final WhatsNew whatsNew = Robolectric.setupActivity(WhatsNew.class);
        final WebView page = (WebView) whatsNew.findViewById(R.id.webkit);
        // The page's HTML is loaded into the WebView after setup returns, so the test waits until
        // some data has arrived.
        Host.waitFor(() -> shadowOf(page).getLastLoadData() != null);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains("href=\"" + whatsNew.getString(R.string.url_pro_market) + "\""));
        // The #market_link# placeholder has been replaced by the store URL.
        assertTrue(!html.contains("#market_link#"));

        whatsNew.findViewById(R.id.btnClose).performClick();
        assertTrue(whatsNew.isFinishing());
    }

    @Test
    public void theBrightnessHelperSetsTheWindowBrightnessThenFinishes() {
        // A percent of 40 should become 0.4 as the window's brightness.
        Intent intent = new Intent(Host.app(), BrightnessHelper.class)
                .putExtra(BrightnessHelper.EXTRA_BRIGHTNESS_PERCENT, 40f);
        BrightnessHelper helper = Robolectric.buildActivity(BrightnessHelper.class, intent).setup().get();
        assertEquals(0.4f, helper.getWindow().getAttributes().screenBrightness, 0.001f);
        // Running the main looper 300 ms ahead lets the delayed finish fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(helper.isFinishing());
    }
}
