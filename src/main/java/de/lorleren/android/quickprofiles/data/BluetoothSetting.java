/*
 * An on/off/toggle profile setting for Bluetooth, tagged with TYPE through the inherited type
 * field.
 */
package de.lorleren.android.quickprofiles.data;

public class BluetoothSetting extends OnOffToggleSetting {
    public static final String TYPE = "bluetooth";

    public BluetoothSetting() {
        super();
        this.type = TYPE;
    }
}
