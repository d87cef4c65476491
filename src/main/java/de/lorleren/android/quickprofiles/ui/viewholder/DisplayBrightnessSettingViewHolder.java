/*
 * Edits a display brightness percentage with a seek bar and previews each step on the hosting
 * activity's window. Binding records the window's current brightness. Each touch-driven change
 * stores the value in the setting, refreshes the description and applies the preview. Releasing
 * the bar puts the recorded brightness back. A value of 0 stands for automatic brightness.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.Profile;

public class DisplayBrightnessSettingViewHolder extends SeekBarViewHolder<DisplayBrightnessSetting> {
    /**
     * Float.MIN_VALUE marks that no original brightness has been recorded, so resetBrightness does
     * nothing until bindModel captures one.
     */
    private float orgBrightness = Float.MIN_VALUE;

    public DisplayBrightnessSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bindModel(Profile profile, DisplayBrightnessSetting setting) {
        super.bindModel(profile, setting);
        seekBar.setProgress(getSetting().value);
        setOrgBrightness();
        updateDescription();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Ignoring changes that did not come from touch keeps the setProgress call in bindModel
        // from writing into the setting or changing the window.
        if (!fromTouch) return;
        getSetting().value = progress;
        updateDescription();
        // 0 means automatic brightness; preview it with half brightness
        if (progress == 0) progress = 50;
        if (progress < 1) progress = 1;
        // screenBrightness takes a fraction from 0 to 1, so a progress of 30 previews as 0.30f and
        // the automatic case previews as 0.5f.
        setBrightness(progress / 100f);
    }

    private void setOrgBrightness() {
        // The cast requires the seek bar's context to be an Activity. The current window value is
        // saved so that the preview can be undone when touch ends.
        Activity activity = (Activity) seekBar.getContext();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            orgBrightness = lp.screenBrightness;
        }
    }
    private void setBrightness(float brightness) {
        Activity activity = (Activity) seekBar.getContext();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = brightness;
            activity.getWindow().setAttributes(lp);
        }
    }
    private void resetBrightness() {
        if (orgBrightness != Float.MIN_VALUE) {
            setBrightness(orgBrightness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the window preview is undone here; the chosen value stays in the setting.
        resetBrightness();
    }

    @Override
    protected String getDescription() {
        String value;
        // For example, a value of 0 shows the automatic string, and a value of 40 shows the
        // percent string formatted with 40.
        if (getSetting().value == 0) {
            value = getContext().getString(R.string.automatic);
        } else {
            value = getContext().getString(R.string.percent, getSetting().value);
        }
        return getContext().getString(R.string.will_set_to, value);
    }
}
