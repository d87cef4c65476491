/*
 * A profile is a uid, a title, a list of settings, and optional legacy id, manual sort position
 * and last-activation time. The JSON constructor and clone both go through the shared Gson
 * instance and fromJson, which parses into a temporary Profile and copies its fields onto this
 * one. Icon and wallpaper file paths are built from uid, so a profile with a new uid points at
 * different files.
 */
package de.lorleren.android.quickprofiles.data;

import android.content.Context;

import de.lorleren.android.quickprofiles.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class Profile {

    public String uid;
    public Long last_activated;
    public String title;
    public ArrayList<Setting> settings;

    public Long legacy_id;
    public Integer sortPosition;

    public Profile() {
        this.settings = new ArrayList<>();
        // A fresh random id; fromJson replaces it with the parsed uid.
        uid = UUID.randomUUID().toString();
    }

    public Profile(String json) throws InvalidJsonException {
        this();
        fromJson(json);
    }

    public Profile clone(String copyString) {
        Profile clone;
        try {
            // The JSON round trip gives the copy its own settings objects; the new uid keeps its
            // icon and wallpaper paths apart. For example, "Work" with copyString "Copy" becomes
            // "Work Copy".
            clone = new Profile(this.toJson());
            clone.uid = UUID.randomUUID().toString();
            clone.title += " " + copyString;
        } catch (InvalidJsonException e) {
            clone = null;
        }

        return clone;
    }

    public File getIconFile(Context ctx) {
        File iconPath = new File(ctx.getFilesDir(), "icons");
        // Creates the icons directory on first use so callers can write the returned file
        // directly.
        if (!iconPath.isDirectory()) iconPath.mkdir();
        File iconFile = new File(iconPath, uid + ".webp");

        return iconFile;
    }

    public File getWallpaperFile(Context ctx, boolean temporary) {
        File wpFile;

        if (temporary) {
            // The temporary copy lives in the cache directory and is marked for deletion when the
            // VM exits; the kept one is a .webp in the files directory.
            wpFile = new File(ctx.getCacheDir(), "wp-" + this.uid + ".tmp");
            wpFile.deleteOnExit();
        } else {
            wpFile = new File(ctx.getFilesDir(), "wp-" + this.uid + ".webp");
        }

        return wpFile;
    }

    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public void fromJson(String json) throws InvalidJsonException {
        Profile profile = GsonUtil.getGson().fromJson(json, Profile.class);
        // A null result from Gson is turned into the checked InvalidJsonException.
        if (profile == null) {
            throw new InvalidJsonException();
        }

        // Fields are copied onto this instance, so references already held to it see the parsed
        // content.
        this.uid = profile.uid;
        this.title = profile.title;
        this.settings = profile.settings;
        this.legacy_id = profile.legacy_id;
        this.sortPosition = profile.sortPosition;
        this.last_activated = profile.last_activated;
    }

    @Override
    public String toString() {
        return this.title + " [" + this.uid + "]";
    }

    public class InvalidJsonException extends Throwable {
    }
}
