/*
 * Gson serializer that writes a Setting using the concrete class registered for its type name, so
 * subclass fields are included.
 */
package de.lorleren.android.quickprofiles.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.lorleren.android.quickprofiles.data.Setting;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class SettingSerializer implements JsonSerializer<Setting> {
    private Map<String, Class> map = new TreeMap<>();

    public SettingSerializer(Map<String, Class> map) {
        // The map passed in replaces the empty default and is the caller's instance, so later
        // changes to it show up here.
        this.map = map;
    }

    @Override
    public JsonElement serialize(Setting src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement element;

        if (src == null)
            element = null;
        else {
            Class c = map.get(src.type);
            if (c != null) {
                // Serializing with the concrete class rather than Setting picks that class's own
                // adapter, which keeps this serializer from being called again for the same
                // object.
                element = context.serialize(src, c);
            } else
                throw new RuntimeException("Unknown class: "+src.type);
        }

        return element;
    }
}
