/*
 * A profile setting for the ringer mode, tagged with TYPE; value holds RING, RINGVIBRATE, VIBRATE
 * or SILENT.
 */
package de.lorleren.android.quickprofiles.data;

public class RingerModeSetting extends Setting {
    public static final String TYPE = "ringermode";

    public static final int RING = 0;
    public static final int RINGVIBRATE = 1;
    public static final int VIBRATE = 2;
    public static final int SILENT = 3;

    public int value;

    public RingerModeSetting() {
        super();
        this.type = TYPE;
    }
}
