/*
 * Base class for setting rows edited with a seek bar. It supplies the seek bar layout, finds the
 * bar and registers the holder as its change listener. Progress handling is left to subclasses.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;
import android.widget.SeekBar;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Setting;

public abstract class SeekBarViewHolder<SettingType extends Setting> extends SettingViewHolder<SettingType> implements SeekBar.OnSeekBarChangeListener {
    protected SeekBar seekBar;

    public SeekBarViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);

        seekBar = (SeekBar) itemView.findViewById(R.id.seekbar);
        // The listener is registered once here, so subclasses only implement the three callbacks.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_seekbar;
    }
}
