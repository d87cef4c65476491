/*
 * Holds the catalogue of every kind of profile setting and the string and drawable resources shown
 * for one. getAllSettings builds the full catalogue, and getAvailableSettingsFor subtracts what a
 * profile already has from it. getTitle and getIcon map a setting to resources through instanceof
 * checks, and they throw IllegalArgumentException for a setting they do not recognise. That
 * exception's message asks for new setting kinds to be added to these lookups.
 */
package de.lorleren.android.quickprofiles.data;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import de.lorleren.android.quickprofiles.R;

import java.util.ArrayList;

public class SettingsFactory {

    public static ArrayList<Setting> getAllSettings() {
        // Each call builds new instances, 15 in this fixed order. Callers may remove entries
        // without affecting later calls.
        ArrayList<Setting> available = new ArrayList<>();

        available.add(new RingerModeSetting());
        available.add(new VolumeSetting(AudioManager.STREAM_RING));
        available.add(new VolumeSetting(AudioManager.STREAM_NOTIFICATION));
        available.add(new VolumeSetting(AudioManager.STREAM_MUSIC));
        available.add(new VolumeSetting(AudioManager.STREAM_ALARM));
        available.add(new VolumeSetting(AudioManager.STREAM_SYSTEM));
        available.add(new VolumeSetting(AudioManager.STREAM_VOICE_CALL));
        available.add(new RingtoneSetting(RingtoneManager.TYPE_RINGTONE));
        available.add(new RingtoneSetting(RingtoneManager.TYPE_NOTIFICATION));
        available.add(new BluetoothSetting());
        available.add(new WifiSetting());
        available.add(new HotspotSetting());
        available.add(new DisplayTimeoutSetting());
        available.add(new DisplayBrightnessSetting());
        available.add(new WallpaperSetting());

        return available;
    }

    /**
     * Each profile setting's equals decides the match: class only, plus stream for VolumeSetting
     * and ringtone type for RingtoneSetting. Only the first match is removed per setting.
     */
    public static ArrayList<Setting> getAvailableSettingsFor(Profile profile) {
        ArrayList<Setting> available = getAllSettings();
        // For a profile with no settings, all 15 entries are returned.
        for (Setting setting : profile.settings) {
            available.remove(setting);
        }

        return available;
    }

    @SuppressWarnings("ResourceType")
    @StringRes
    public static int getTitle(Setting setting) {
        if (setting instanceof WifiSetting) {
            return R.string.wifi;
        } else if (setting instanceof RingerModeSetting) {
            return R.string.ringer_mode;
        } else if (setting instanceof VolumeSetting) {
            // Only the six streams that getAllSettings creates have titles; any other stream
            // leaves the switch, skips the rest of the chain and reaches the throw.
            switch (((VolumeSetting) setting).stream) {
                case AudioManager.STREAM_RING:
                    return R.string.stream_ringer;
                case AudioManager.STREAM_ALARM:
                    return R.string.stream_alarm;
                case AudioManager.STREAM_MUSIC:
                    return R.string.stream_music;
                case AudioManager.STREAM_NOTIFICATION:
                    return R.string.stream_notification;
                case AudioManager.STREAM_VOICE_CALL:
                    return R.string.stream_call;
                case AudioManager.STREAM_SYSTEM:
                    return R.string.stream_system;
            }
        } else if (setting instanceof BluetoothSetting) {
            return R.string.bluetooth;
        } else if (setting instanceof HotspotSetting) {
            return R.string.hotspot;
        } else if (setting instanceof DisplayTimeoutSetting) {
            return R.string.display_timeout;
        } else if (setting instanceof DisplayBrightnessSetting) {
            return R.string.display_brightness;
        } else if (setting instanceof RingtoneSetting) {
            // Likewise only the ringtone and notification types have titles; an alarm-type
            // RingtoneSetting, for instance, ends at the throw.
            switch (((RingtoneSetting) setting).ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    return R.string.phone_ringtone;
                case RingtoneManager.TYPE_NOTIFICATION:
                    return R.string.notification_ringtone;
            }
        } else if (setting instanceof WallpaperSetting) {
            return R.string.wallpaper;
        }

        // This is reached by unknown classes and also by a known VolumeSetting or RingtoneSetting
        // whose stream or type is not listed above.
        throw new IllegalArgumentException("Add setting : " + setting.toString() + " to the SettingsFactory.getTitle!");
    }

    @DrawableRes
    public static int getIcon(Setting setting) {
        if (setting instanceof WifiSetting) {
            return R.drawable.ic_wifi_black_24dp;
        } else if (setting instanceof RingerModeSetting) {
            return R.drawable.ic_phone_black_24dp;
        } else if (setting instanceof VolumeSetting) {
            // One icon serves every stream, so unlike in getTitle, the stream value can never
            // cause the throw here.
            return R.drawable.ic_volume_down_black_24dp;
        } else if (setting instanceof BluetoothSetting) {
            return R.drawable.ic_bluetooth_black_24dp;
        } else if (setting instanceof HotspotSetting) {
            return R.drawable.ic_wifi_tethering_black_24dp;
        } else if (setting instanceof DisplayTimeoutSetting) {
            return R.drawable.ic_timelapse_black_24dp;
        } else if (setting instanceof DisplayBrightnessSetting) {
            return R.drawable.ic_settings_brightness_black_24dp;
        } else if (setting instanceof RingtoneSetting) {
            // One icon serves every ringtone type, so a RingtoneSetting never reaches the throw
            // here.
            return R.drawable.ic_audiotrack_black_24dp;
        } else if (setting instanceof WallpaperSetting) {
            return R.drawable.ic_wallpaper_black_24dp;
        }

        // Only a setting class that none of the checks above recognise reaches this.
        throw new IllegalArgumentException("Add setting : " + setting.toString() + " to the SettingsFactory.getIcon!");
    }
}
