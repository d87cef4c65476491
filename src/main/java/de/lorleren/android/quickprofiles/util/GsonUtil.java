/*
 * Builds Gson instances that read and write polymorphic Setting objects, mapping each setting's
 * type name to its concrete class.
 */
package de.lorleren.android.quickprofiles.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.HotspotSetting;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;

import java.util.Map;
import java.util.TreeMap;

public class GsonUtil {

    /**
     * Maps the setting type names to their concrete setting classes.
     */
    private static Map<String, Class> map = new TreeMap<>();
    static {
        map.put("bluetooth", BluetoothSetting.class);
        map.put("wifi", WifiSetting.class);
        map.put("volume", VolumeSetting.class);
        map.put("hotspot", HotspotSetting.class);
        map.put("displaytimeout", DisplayTimeoutSetting.class);
        map.put("displaybrightness", DisplayBrightnessSetting.class);
        map.put("ringermode", RingerModeSetting.class);
        map.put("ringtone", RingtoneSetting.class);
        map.put("wallpaper", WallpaperSetting.class);
    }

    public static Gson getGson() {
        GsonBuilder gb = new GsonBuilder();
        // The serializer and deserializer get the same map instance, so both directions know the
        // same set of type names.
        gb.registerTypeAdapter(Setting.class, new SettingSerializer(map));
        gb.registerTypeAdapter(Setting.class, new SettingDeserializer(map));

        // Each call builds and configures a new Gson instance rather than caching one.
        return gb.create();
    }
}
