/*
 * Runs profile activation end to end under Robolectric. Each test stores a profile, taps its row
 * in the profiles list and runs the started activation service. It then reads the effects back
 * from shadowed system services, toasts, notifications, broadcasts and preferences. The static
 * helpers build settings by writing their public value field, so each test names only the values
 * it checks. The three tests cover a profile with one setting of each kind checked, a device
 * without the write-settings grant, and the notification mode with its broadcast to the pro app.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static de.lorleren.android.quickprofiles.Host.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.HotspotSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Sets the setting's public int field named value by reflection, so a setting class without
     * such a field makes getField throw and the test fail. Returns the same object so calls nest
     * inside profile(...).
     */
    private static <S extends Setting> S with(S setting, int value) throws Exception {
        setting.getClass().getField("value").setInt(setting, value);
        return setting;
    }

    private static RingtoneSetting ringtone(int type, String uri) {
        RingtoneSetting setting = new RingtoneSetting(type);
        setting.ringtoneUri = uri;
        return setting;
    }

    /** Taps the profile's row in the list, then lets Android run the activation service. */
    private static ProfilesList activateFromList(String title) throws Exception {
        ProfilesList list = Robolectric.setupActivity(ProfilesList.class);
        // Lets the list finish its queued work so its rows exist before they are looked up.
        Host.idle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // The row index comes from the shown titles, so a title that is not listed gives index -1.
        Host.row(rows, Host.rowTitles(rows).indexOf(title)).performClick();
        Host.runStartedServices();
        return list;
    }

    @Test
    public void tappingARowAppliesEverySettingThenToastsAndRemembersTheProfile() throws Exception {
        // One setting of each kind checked below, with a different step per stream so a value
        // written to the wrong stream shows up.
        Profile home = profile("Home", with(new RingerModeSetting(), RingerModeSetting.VIBRATE),
                with(new VolumeSetting(AudioManager.STREAM_RING), 3),
                with(new VolumeSetting(AudioManager.STREAM_NOTIFICATION), 4),
                with(new VolumeSetting(AudioManager.STREAM_MUSIC), 6),
                with(new VolumeSetting(AudioManager.STREAM_ALARM), 2),
                with(new VolumeSetting(AudioManager.STREAM_SYSTEM), 1),
                with(new VolumeSetting(AudioManager.STREAM_VOICE_CALL), 5),
                ringtone(RingtoneManager.TYPE_RINGTONE, "content://media/ring/1"),
                ringtone(RingtoneManager.TYPE_NOTIFICATION, "content://media/notify/2"),
                with(new DisplayTimeoutSetting(), 2), with(new DisplayBrightnessSetting(), 50),
                with(new WifiSetting(), WifiSetting.ON), with(new BluetoothSetting(), BluetoothSetting.ON),
                with(new HotspotSetting(), HotspotSetting.ON), new WallpaperSetting());
        Host.store(home);
        // The wallpaper setting applies a stored image, so one is written at the profile's
        // non-temporary wallpaper path before activation.
        Images.write(home.getWallpaperFile(Host.app(), false));
        // Mode "0" is the one that ends in the toast checked below; the notification test uses
        // "1".
        prefs().edit().putString("notification", "0").commit();

        ProfilesList list = activateFromList("Home");

        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        int[][] volumes = {{AudioManager.STREAM_RING, 3}, {AudioManager.STREAM_NOTIFICATION, 4},
                {AudioManager.STREAM_MUSIC, 6}, {AudioManager.STREAM_ALARM, 2},
                {AudioManager.STREAM_SYSTEM, 1}, {AudioManager.STREAM_VOICE_CALL, 5}};
        for (int[] volume : volumes) {
            assertEquals("stream " + volume[0], volume[1], audio.getStreamVolume(volume[0]));
        }
        assertEquals("content://media/ring/1", Settings.System.getString(Host.app().getContentResolver(), Settings.System.RINGTONE));
        assertEquals("content://media/notify/2", Settings.System.getString(Host.app().getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(60000, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // 50 % maps onto 12..100 % of 255 unless full_brightness is on
        assertEquals(142, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Brightness also goes to a helper activity as a percent: 12 + 50 × 0.88 gives the 56
        // asserted, and 56 % of 255 is 142.8, which the system value above holds as 142.
        Intent helper = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(BrightnessHelperActivity.class.getName(), helper.getComponent().getClassName());
        assertEquals(56f, helper.getFloatExtra(BrightnessHelperActivity.EXTRA_BRIGHTNESS_PERCENT, 0), 0);
        assertTrue(((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The image written before activation becomes the system wallpaper bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Turning the hotspot on is refused with its own toast, and activation still goes on to
        // the success toast.
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.hotspot_not_possible)));
        assertTrue(ShadowToast.showedToast("Profile Home activated"));
        // The activated profile is remembered by uid in preferences, and its last_activated time
        // is set in the provider.
        assertEquals(home.uid, prefs().getString("last_profile_uid", null));
        assertTrue(Host.app().getProvider().getProfile(home.uid).last_activated > 0);
        // The list closes after activation here; the notification test turns
        // close_after_activation off and sees it stay open.
        assertTrue(list.isFinishing());
    }

    @Test
    public void withoutWriteSettingsGrantThoseSettingsAreSkippedWithOneNotification() throws Exception {
        // Denies the write-settings app op, which timeout and brightness need but stream volume
        // does not.
        AppOpsManager ops = (AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Host.store(profile("Dim", with(new DisplayTimeoutSetting(), 0), with(new DisplayBrightnessSetting(), 20),
                with(new VolumeSetting(AudioManager.STREAM_MUSIC), 2)));

        activateFromList("Dim");

        // The volume is still applied, so settings are skipped one by one and not the whole
        // profile.
        assertEquals(2, ((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        // Timeout stays unwritten, and no brightness helper activity is started.
        assertNull(Settings.System.getString(Host.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two settings are skipped, yet exactly one notification is posted, titled with the
        // permission request.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(Host.app().getString(R.string.permission_required),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationModePostsANotificationClearedAfterTenSecondsAndSharesTheIcon() throws Exception {
        // store returns the stored profiles; the first one's uid and icon path are needed below.
        Profile work = Host.store(profile("Work", with(new WifiSetting(), WifiSetting.OFF)))[0];
        // An icon file is written so the broadcast below has one to share.
        Images.write(work.getIconFile(Host.app()));
        // Mode "1" posts a notification instead of a toast, and keeping the list open lets the
        // last assert check it stays open.
        prefs().edit().putString("notification", "1").putBoolean("close_after_activation", false).commit();

        ProfilesList list = activateFromList("Work");

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under R.string.app_name as its id.
        assertEquals("Profile Work activated", shadowOf(notifications).getNotification(R.string.app_name)
                .extras.getString(Notification.EXTRA_TITLE));
        // the pro app hears of the change, with the icon shared through the FileProvider
        Intent changed = null;
        // Keeps the last profile_changed broadcast; if none was sent, changed stays null and the
        // assert below fails on it.
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("de.lorleren.android.quickprofiles.profile_changed".equals(sent.getAction())) {
                changed = sent;
            }
        }
        assertEquals("content://de.lorleren.android.quickprofiles/icons/" + work.uid + ".webp",
                changed.getData().toString());
        // Advances the main looper's clock by ten seconds to run the delayed removal of the
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(notifications).getNotification(R.string.app_name));
        assertTrue(!list.isFinishing());
    }
}
