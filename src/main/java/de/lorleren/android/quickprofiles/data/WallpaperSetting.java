/*
 * A profile setting for the wallpaper, which carries no value field, tagged with TYPE.
 */
package de.lorleren.android.quickprofiles.data;

public class WallpaperSetting extends Setting {
    public static final String TYPE = "wallpaper";

    public WallpaperSetting() {
        super();
        this.type = TYPE;
    }
}
