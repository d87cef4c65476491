/*
 * Wi-Fi setting row that reuses the generic on/off toggle holder with no behaviour of its own.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;

import de.lorleren.android.quickprofiles.EditProfileActivity;

public class WifiSettingViewHolder extends OnOffToggleSettingViewHolder {
    public WifiSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
    }
}
