/*
 * An on/off/toggle profile setting for the hotspot, tagged with TYPE through the inherited type
 * field.
 */
package de.lorleren.android.quickprofiles.data;

public class HotspotSetting extends OnOffToggleSetting {
    public static final String TYPE = "hotspot";

    public HotspotSetting() {
        super();
        this.type = TYPE;
    }
}
