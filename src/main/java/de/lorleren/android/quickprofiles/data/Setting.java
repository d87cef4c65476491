package de.lorleren.android.quickprofiles.data;

public abstract class Setting {
    public String type;

    /**
     * Equal whenever the classes match, ignoring field values. SettingsFactory filtering depends
     * on this.
     */
    @Override
    public boolean equals(Object o) {
        return getClass().equals(o.getClass());
    }

    /**
     * Whether applying this setting needs the permission to write system settings.
     *
     * @return boolean
     */
    public boolean needsWriteSystemSettingsPermission() {
        return false;
    }
}
