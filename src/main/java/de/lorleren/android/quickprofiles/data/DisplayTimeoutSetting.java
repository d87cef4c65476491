/*
 * A profile setting holding a display timeout int, tagged with TYPE; applying it needs the
 * write-system-settings permission.
 */
package de.lorleren.android.quickprofiles.data;

public class DisplayTimeoutSetting extends Setting {
    public static final String TYPE = "displaytimeout";

    public int value;

    public DisplayTimeoutSetting() {
        super();
        this.type = TYPE;
    }

    @Override
    public boolean needsWriteSystemSettingsPermission() {
        return true;
    }
}
