package de.lorleren.android.quickprofiles.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import de.lorleren.android.quickprofiles.data.Setting;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * Twin of SettingSerializer: reads a setting as the concrete class that its "type" names.
 */
public class SettingDeserializer implements JsonDeserializer<Setting> {
    private Map<String, Class> map = new TreeMap<>();

    public SettingDeserializer(Map<String, Class> map) {
        this.map = map;
    }

    @Override
    public Setting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonElement type = json.isJsonObject() ? json.getAsJsonObject().get("type") : null;
        Class c = (type != null && type.isJsonPrimitive()) ? map.get(type.getAsString()) : null;
        // Thrown as a syntax error, so a file with an unknown setting counts as malformed.
        if (c == null) {
            throw new JsonSyntaxException("Unknown setting type: " + type);
        }
        return context.deserialize(json, c);
    }
}
