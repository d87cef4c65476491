/*
 * Lets the user pick a screen timeout by sliding across the entries of a resource array. The seek
 * bar position is the array index stored in the setting. The description shows the entry text at
 * that index.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;
import android.widget.SeekBar;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.QuickProfilesApplication;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.Profile;

public class DisplayTimeoutSettingViewHolder extends SeekBarViewHolder<DisplayTimeoutSetting> {
    String[] values;
    String[] entries;

    public DisplayTimeoutSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
        values = itemView.getResources().getStringArray(R.array.screen_timeout_values);
        entries = itemView.getResources().getStringArray(R.array.screen_timeout_entries);
        // The maximum is the last index, so with 7 values the bar runs from 0 to 6 and each step
        // moves one entry.
        seekBar.setMax(values.length - 1);
    }

    @Override
    public void bindModel(Profile profile, DisplayTimeoutSetting setting) {
        super.bindModel(profile, setting);
        seekBar.setProgress(getSetting().value);
        updateDescription();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only touch changes are written back, so the setProgress call in bindModel leaves the
        // setting unchanged.
        if (fromTouch) {
            getSetting().value = progress;
            updateDescription();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected String getDescription() {
        int val = getSetting().value;
        // A stored -1 is displayed using the entry at the application's never-timeout index,
        // because -1 is not a valid array index.
        if (val == -1) {
            val = QuickProfilesApplication.ARRAY_INDEX_OF_NEVER_TIMEOUT;
        }
        return getContext().getString(R.string.will_set_to, entries[val]);
    }
}
