/*
 * An on/off/toggle profile setting for Wi-Fi, tagged with TYPE through the inherited field.
 */
package de.lorleren.android.quickprofiles.data;

public class WifiSetting extends OnOffToggleSetting {
    public static final String TYPE = "wifi";

    public WifiSetting() {
        super();
        this.type = TYPE;
    }
}
