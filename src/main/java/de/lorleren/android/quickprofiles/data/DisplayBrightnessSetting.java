/*
 * A profile setting holding a display brightness int, tagged with TYPE; applying it needs the
 * write-system-settings permission.
 */
package de.lorleren.android.quickprofiles.data;

public class DisplayBrightnessSetting extends Setting {
    public static final String TYPE = "displaybrightness";

    public int value;

    public DisplayBrightnessSetting() {
        super();
        this.type = TYPE;
    }

    @Override
    public boolean needsWriteSystemSettingsPermission() {
        return true;
    }
}
