/*
 * Runs a one-time migration when the application starts. onCreate sets up crash reporting and the
 * shared ProfilesProvider. Unless the default preferences already hold db_converted as true,
 * convertDB reads every row of the legacy profile database, turns each row into a Profile with one
 * setting object per changed column, adds it to the provider and saves. Icons and wallpapers are
 * loaded through Glide and written to files in asynchronous callbacks, which may finish after
 * convertDB has returned; the wallpaper callback saves the provider a second time.
 */
package de.lorleren.android.quickprofiles;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;

import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.ProfilesProvider;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;
import de.lorleren.android.quickprofiles.legacy.ProfilesDbAdapter;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QuickProfilesApplication extends Application {

    /**
     * Created once in onCreate before any migration runs, and handed to activities through
     * getProvider, so it lives as long as the application object.
     */
    private ProfilesProvider provider;

    /**
     * Position of the never-timeout entry in the screen timeout array; a legacy timeout of "-2" is
     * mapped straight to this index instead of being searched for.
     */
    public static final int ARRAY_INDEX_OF_NEVER_TIMEOUT = 7;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        provider = new ProfilesProvider(this);
        // The flag is written only at the very end of convertDB, so the migration repeats on every
        // start until one run gets that far.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dbConverted = prefs.getBoolean("db_converted", false);
        if (!dbConverted) {
            convertDB();
        }
    }

    public ProfilesProvider getProvider() {
        return provider;
    }

    // Migrates the profiles of the legacy database into the provider once
    private void convertDB() {
        // Emptying the list first means a rerun after an interrupted migration does not add the
        // same legacy profiles twice.
        getProvider().getProfiles().clear();
        final ProfilesDbAdapter adapter = new ProfilesDbAdapter(this);
        adapter.open();
        Cursor c = adapter.fetchAllProfiles(ProfilesDbAdapter.SORT_ORDERS[0]);
        // A null cursor migrates no profiles, but the provider is still saved and the flag still
        // set below.
        if (c != null) {
            while (c.moveToNext()) {
                // Each row is parsed inside its own try, so a bad row drops only that profile and
                // the loop goes on with the next one.
                try {
                    final Profile p = new Profile();
                    p.title = c.getString(c.getColumnIndex("profile_name"));
                    p.last_activated = 0L;
                    p.legacy_id = c.getLong(c.getColumnIndex("_id"));
                    String iconStr = c.getString(c.getColumnIndex("icon"));
                    if (iconStr != null) {
                        Uri iconUri = Uri.parse(iconStr);
                        if (iconUri != null) {
                            Resources res = getResources();
                            // getDimension returns a pixel value as a float; the cast drops any
                            // fraction, so 96.5 becomes 96.
                            final int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                            final int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                            // Glide loads asynchronously, so this callback usually writes the icon
                            // file after the profile has been added and saved; a failed load
                            // writes no file and leaves the profile unchanged.
                            Glide.with(this).load(iconUri)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>(width, height) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            try {
                                                File iconFile = p.getIconFile(QuickProfilesApplication.this);
                                                FileOutputStream fos = new FileOutputStream(iconFile);
                                                resource.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                        }
                                    });
                        }
                    }
                    String ringer_mode = c.getString(c.getColumnIndex("ringer_mode"));
                    // "-1" marks an unchanged column and yields no setting; any other value is
                    // parsed, so "2" becomes a RingerModeSetting with value 2. A null column makes
                    // equals throw and a non-numeric one makes parseInt throw, and either way the
                    // outer catch skips the whole profile.
                    if (!ringer_mode.equals("-1")) {
                        RingerModeSetting s = new RingerModeSetting();
                        s.value = Integer.parseInt(ringer_mode);
                        p.settings.add(s);
                    }
                    String ringer_volume = c.getString(c.getColumnIndex("ringer_volume"));
                    if (!ringer_volume.equals("-1")) {
                        // Each volume column maps to one VolumeSetting keyed by an AudioManager
                        // stream, following the same "-1" rule as the ringer mode.
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_RING);
                        s.value = Integer.parseInt(ringer_volume);
                        p.settings.add(s);
                    }
                    String media_volume = c.getString(c.getColumnIndex("media_volume"));
                    if (!media_volume.equals("-1")) {
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_MUSIC);
                        s.value = Integer.parseInt(media_volume);
                        p.settings.add(s);
                    }
                    String wifi_state = c.getString(c.getColumnIndex("wifi_state"));
                    if (!wifi_state.equals("-1")) {
                        WifiSetting s = new WifiSetting();
                        s.value = Integer.parseInt(wifi_state);
                        p.settings.add(s);
                    }
                    String bt_state = c.getString(c.getColumnIndex("bt_state"));
                    if (!bt_state.equals("-1")) {
                        BluetoothSetting s = new BluetoothSetting();
                        s.value = Integer.parseInt(bt_state);
                        p.settings.add(s);
                    }
                    // Ringtone settings depend on the flag column rather than on "-1"; the stored
                    // URI string is copied as it is, even when it is null.
                    boolean change_ringtone = (c.getInt(c.getColumnIndex("change_ringtone")) == 1);
                    String ringtone = c.getString(c.getColumnIndex("ringtone"));
                    if (change_ringtone) {
                        RingtoneSetting s = new RingtoneSetting(RingtoneManager.TYPE_RINGTONE);
                        s.ringtoneUri = ringtone;
                        p.settings.add(s);
                    }
                    boolean change_notification_sound = (c.getInt(c.getColumnIndex("change_notification_sound")) == 1);
                    String notification_sound = c.getString(c.getColumnIndex("notification_sound"));
                    if (change_notification_sound) {
                        RingtoneSetting s = new RingtoneSetting(RingtoneManager.TYPE_NOTIFICATION);
                        s.ringtoneUri = notification_sound;
                        p.settings.add(s);
                    }
                    String notification_volume = c.getString(c.getColumnIndex("notification_volume"));
                    if (!notification_volume.equals("-1")) {
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_NOTIFICATION);
                        s.value = Integer.parseInt(notification_volume);
                        p.settings.add(s);
                    }
                    String alarm_volume = c.getString(c.getColumnIndex("alarm_volume"));
                    if (!alarm_volume.equals("-1")) {
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_ALARM);
                        s.value = Integer.parseInt(alarm_volume);
                        p.settings.add(s);
                    }
                    String system_volume = c.getString(c.getColumnIndex("system_volume"));
                    if (!system_volume.equals("-1")) {
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_SYSTEM);
                        s.value = Integer.parseInt(system_volume);
                        p.settings.add(s);
                    }
                    String call_volume = c.getString(c.getColumnIndex("call_volume"));
                    if (!call_volume.equals("-1")) {
                        VolumeSetting s = new VolumeSetting(AudioManager.STREAM_VOICE_CALL);
                        s.value = Integer.parseInt(call_volume);
                        p.settings.add(s);
                    }
                    String screen_timeout = c.getString(c.getColumnIndex("screen_timeout"));
                    // Unlike the columns above, a null value here counts as unchanged instead of
                    // throwing.
                    if (screen_timeout != null && !screen_timeout.equals("-1")) {
                        DisplayTimeoutSetting s = new DisplayTimeoutSetting();
                        if (screen_timeout.equals("-2")) {
                            s.value = ARRAY_INDEX_OF_NEVER_TIMEOUT;
                        } else {
                            // pick the index of the largest positive timeout not above the old value
                            String[] values = getResources().getStringArray(R.array.screen_timeout_values);
                            // The loop keeps the last matching index, which is the largest value
                            // only while the array is ascending. With values 15000, 30000 and
                            // 60000 and an old value of 45000, indexes 0 and 1 match and 2 does
                            // not, so s.value ends at 1. Entries of zero or below are skipped, and
                            // if the old value is below every positive entry, s.value keeps its
                            // initial value.
                            int old = Integer.parseInt(screen_timeout);
                            for (int i = 0; i < values.length; i++) {
                                int now = Integer.parseInt(values[i]);
                                if (now > 0 && old >= now) {
                                    s.value = i;
                                }
                            }
                        }
                        p.settings.add(s);
                    }
                    String screen_brightness = c.getString(c.getColumnIndex("screen_brightness"));
                    if (screen_brightness != null && !screen_brightness.equals("-1")) {
                        DisplayBrightnessSetting s = new DisplayBrightnessSetting();
                        // A legacy "-2" is stored as brightness 0; any other value is parsed and
                        // passed through unchanged.
                        if (screen_brightness.equals("-2")) {
                            s.value = 0;
                        } else {
                            s.value = Integer.parseInt(screen_brightness);
                        }
                        p.settings.add(s);
                    }
                    String wallpaper = c.getString(c.getColumnIndex("wallpaper"));
                    // Both null and an empty string mean the profile had no wallpaper.
                    if (wallpaper != null && wallpaper.length() > 0) {
                        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay();
                        // Glide uses this as the requested bitmap size: twice the display width by
                        // the display height.
                        final int width = display.getWidth() * 2;
                        final int height = display.getHeight();

                        Glide.with(this).load(Uri.parse(wallpaper))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(width, height) {
                                    // This callback can run after the profile has been added and
                                    // the provider saved below, so it saves again. The setting is
                                    // added only once the file is written, and any exception
                                    // leaves the profile without a wallpaper setting.
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        try {
                                            File wpFile = p.getWallpaperFile(QuickProfilesApplication.this, false);
                                            FileOutputStream fos = new FileOutputStream(wpFile);
                                            resource.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                                            fos.close();

                                            WallpaperSetting s = new WallpaperSetting();
                                            p.settings.add(s);
                                            getProvider().save(QuickProfilesApplication.this);
                                        } catch (Exception e) {
                                            Log.e("QP", "Could not migrate wallpaper", e);
                                        }
                                    }
                                });
                    }
                    // The profile is added before any Glide callback has necessarily run, so those
                    // callbacks change a profile that is already in the provider.
                    getProvider().addProfile(this, p);
                } catch (Exception e) {
                    Log.e("QP", "Could not migrate profile");
                }
            }
            c.close();
        }
        adapter.close();
        // Saves every profile added above; wallpapers that arrive later trigger their own save
        // from the callback.
        getProvider().save(this);
        // commit writes synchronously, so the flag is on disk before onCreate returns. Because it
        // comes after the save, a failure before this point makes the next start run the migration
        // again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("db_converted", true).commit();
    }
}
