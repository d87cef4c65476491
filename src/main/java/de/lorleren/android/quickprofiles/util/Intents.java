/*
 * Shared string constants for intent extras, URI paths and bundle keys. EXTRA_PROFILE_UID and
 * KEY_PROFILE_UID hold the same value.
 */
package de.lorleren.android.quickprofiles.util;

public class Intents {
    public static final String EXTRA_PROFILE_UID = "profile_uid";
    public static final String EXTRA_PROFILE_JSON = "profile_json";

    public static final String PATH_PROFILES = "/profiles";
    public static final String PATH_ACTIVATE_PROFILE = "/activate_profile";

    public static final String KEY_PROFILE_UID = "profile_uid";
    public static final String KEY_PROFILE_ICON = "profile_icon";
    public static final String KEY_PROFILE_NAME = "profile_name";

    public static final String LEGACY_KEY_ROWID = "_id";
}
