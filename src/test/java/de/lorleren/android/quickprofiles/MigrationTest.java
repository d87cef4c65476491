/*
 * Tests that a start of the app with the "db_converted" preference set to false turns the rows of
 * the old SQLite profiles table into profiles, and that the flag then keeps a later start from
 * doing it again. The test writes rows straight into profiles.db, clears the flag and restarts the
 * application. It then waits for the copied icon and wallpaper and compares each profile's
 * settings as the short strings made by describe. Finally it restarts with the flag set and
 * cleared again, to show that the profile count stays at two.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * The first loop sets every numeric column to "-1" and both change flags to 0. The loop after
     * it then reads the arguments as pairs: the column at an even index and its value at the next
     * one. For example, row("Broken", "_id", "4", "ringer_mode", "loud") changes only those two
     * columns. An odd number of arguments makes the last read run past the end of the array.
     */
    private static ContentValues row(String name, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put("profile_name", name);
        for (String column : new String[]{"ringer_mode", "ringer_volume", "media_volume", "wifi_state",
                "bt_state", "notification_volume", "alarm_volume", "system_volume", "call_volume",
                "screen_timeout", "screen_brightness"}) {
            values.put(column, "-1");
        }
        values.put("change_ringtone", 0);
        values.put("change_notification_sound", 0);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return values;
    }

    /**
     * Gives one string per setting: the setting's type, a space, then its value. A volume shows as
     * stream=value and a ringtone as type=uri; a type without a branch here, such as wallpaper,
     * gives its type followed by an empty value.
     */
    private static List<String> describe(Profile profile) {
        ArrayList<String> settings = new ArrayList<>();
        for (Setting s : profile.settings) {
            String value = s instanceof VolumeSetting ? ((VolumeSetting) s).stream + "=" + ((VolumeSetting) s).value
                    : s instanceof RingtoneSetting ? ((RingtoneSetting) s).ringtoneType + "=" + ((RingtoneSetting) s).ringtoneUri
                    : s instanceof RingerModeSetting ? "" + ((RingerModeSetting) s).value
                    : s instanceof WifiSetting ? "" + ((WifiSetting) s).value
                    : s instanceof BluetoothSetting ? "" + ((BluetoothSetting) s).value
                    : s instanceof DisplayTimeoutSetting ? "" + ((DisplayTimeoutSetting) s).value
                    : s instanceof DisplayBrightnessSetting ? "" + ((DisplayBrightnessSetting) s).value : "";
            settings.add(s.type + " " + value);
        }
        return settings;
    }

    @Test
    public void theFirstStartTurnsTheOldDatabaseIntoProfilesOnceAndARepeatReplacesThem() throws Exception {
        // The pictures are stored as file URIs in the cache directory, in the same way as the old
        // table's icon and wallpaper columns.
        String icon = Uri.fromFile(Images.write(new File(Host.app().getCacheDir(), "icon.png"))).toString();
        String wallpaper = Uri.fromFile(Images.write(new File(Host.app().getCacheDir(), "wp.png"))).toString();
        // The database is opened without the create flag, so profiles.db must already exist, with
        // its profiles table, when this runs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("profiles.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.insert("profiles", null, row("Home", "_id", "3", "ringer_mode", "2", "ringer_volume", "5",
                "media_volume", "7", "wifi_state", "1", "bt_state", "0", "notification_volume", "3",
                "alarm_volume", "4", "system_volume", "2", "call_volume", "1", "screen_timeout", "45000",
                "screen_brightness", "60", "change_ringtone", "1", "ringtone", "content://ring/1",
                "change_notification_sound", "1", "notification_sound", "content://note/2",
                "icon", icon, "wallpaper", wallpaper));
        // "loud" is not a number, and no Broken profile appears in the list checked later.
        db.insert("profiles", null, row("Broken", "_id", "4", "ringer_mode", "loud"));
        // Night sets timeout and brightness to "-2", names a ringtone while change_ringtone stays
        // 0, and has an empty wallpaper; only the timeout and brightness settings come out of it.
        db.insert("profiles", null, row("Night", "_id", "5", "screen_timeout", "-2", "screen_brightness", "-2",
                "ringtone", "content://unused", "wallpaper", ""));
        db.close();
        // Marks the migration as not yet done, so the restart below runs it.
        prefs().edit().putBoolean("db_converted", false).commit();

        Host.restart();
        // The profile is looked up by the old row's _id, 3, as a long.
        final Profile home = Host.app().getProvider().getProfile(3L);
        // The icon copy and the wallpaper setting are not there as soon as the restart returns, so
        // the test waits until both appear.
        Host.waitFor(() -> home.getIconFile(Host.app()).exists() && home.settings.contains(new WallpaperSetting()));

        assertTrue(prefs().getBoolean("db_converted", false));
        assertEquals("Home", home.title);
        // Columns left at "-1" yield no setting. A screen timeout of 45000 becomes index 1, the
        // ringtone flag gives type 1, and the notification sound flag gives type 2.
        assertEquals(asList("ringermode 2", "volume " + AudioManager.STREAM_RING + "=5",
                "volume " + AudioManager.STREAM_MUSIC + "=7", "wifi 1", "bluetooth 0", "ringtone 1=content://ring/1",
                "ringtone 2=content://note/2", "volume " + AudioManager.STREAM_NOTIFICATION + "=3",
                "volume " + AudioManager.STREAM_ALARM + "=4", "volume " + AudioManager.STREAM_SYSTEM + "=2",
                "volume " + AudioManager.STREAM_VOICE_CALL + "=1", "displaytimeout 1", "displaybrightness 60",
                "wallpaper "), describe(home));
        assertTrue(home.getWallpaperFile(Host.app(), false).exists());
        Profile night = Host.app().getProvider().getProfile(5L);
        // A timeout of "-2" maps to the never-timeout index, and a brightness of "-2" becomes 0.
        assertEquals(asList("displaytimeout " + QuickProfilesApplication.ARRAY_INDEX_OF_NEVER_TIMEOUT,
                "displaybrightness 0"), describe(night));

        ProfilesList list = Robolectric.setupActivity(ProfilesList.class);
        // The Broken row produced no profile.
        assertEquals(asList("Home", "Night"), Host.rowTitles((RecyclerView) list.findViewById(R.id.recyclerview)));

        // a later start migrates nothing; a migration that runs again replaces what it made
        Host.restart();
        // With the flag now set, the restart migrates nothing, and the Home profile keeps its
        // wallpaper setting.
        assertEquals(2, Host.app().getProvider().getProfiles().size());
        assertTrue(Host.app().getProvider().getProfile(3L).settings.contains(new WallpaperSetting()));
        // Clearing the flag makes the next start migrate again; the count stays at two because the
        // earlier profiles are replaced.
        prefs().edit().putBoolean("db_converted", false).commit();
        Host.restart();
        assertEquals(2, Host.app().getProvider().getProfiles().size());
    }
}
