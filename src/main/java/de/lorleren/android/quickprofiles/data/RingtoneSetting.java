package de.lorleren.android.quickprofiles.data;

import android.media.RingtoneManager;

public class RingtoneSetting extends Setting {
    public static final String TYPE = "ringtone";

    public int ringtoneType;
    public String ringtoneUri;

    public RingtoneSetting() {
        super();
        this.type = TYPE;

        // Phone ringtone is the default; the int constructor overrides it afterwards.
        ringtoneType = RingtoneManager.TYPE_RINGTONE;
    }

    public RingtoneSetting(int ringtoneType) {
        this();
        this.ringtoneType = ringtoneType;
    }

    @Override
    public boolean needsWriteSystemSettingsPermission() {
        return true;
    }

    /**
     * Compares only by class and ringtone type
     *
     * @param o Ringtone setting to compare
     * @return if ringtone types are same
     */
    @Override
    public boolean equals(Object o) {
        return getClass().equals(o.getClass()) && ringtoneType == ((RingtoneSetting) o).ringtoneType;
    }
}
