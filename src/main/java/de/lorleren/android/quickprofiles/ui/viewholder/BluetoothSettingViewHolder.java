/*
 * Binds a Bluetooth on/off/toggle setting row by reusing the on/off/toggle holder as is, without
 * adding or overriding anything.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;

import de.lorleren.android.quickprofiles.EditProfileActivity;

public class BluetoothSettingViewHolder extends OnOffToggleSettingViewHolder {

    public BluetoothSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
    }
}
