/*
 * Edits the volume of one audio stream with a seek bar and lets the user hear the level while
 * dragging. Binding picks a default sound for the stream, records the stream's current and maximum
 * volume, and scales the bar to that maximum. Each touch change stores the value, sets the real
 * stream volume and replays the sound. Releasing the bar sets the stream back to the recorded
 * volume without sound.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.util.VolumeLocker;

public class VolumeSettingViewHolder extends SeekBarViewHolder<VolumeSetting> {

    private AudioManager audioManager;
    /**
     * -1 means no original volume has been recorded, so onStopTrackingTouch restores the volume
     * only after bindModel has set it.
     */
    private int originalVolume = -1, maxVolume;
    private Ringtone ringtone;

    public VolumeSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
        audioManager = (AudioManager) itemView.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void bindModel(Profile profile, VolumeSetting setting) {
        super.bindModel(profile, setting);

        Uri defaultUri;
        // The ring stream previews the default ringtone; every other stream, including
        // notification, previews the default notification sound.
        if (getSetting().stream == AudioManager.STREAM_RING) {
            defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
        } else if (getSetting().stream == AudioManager.STREAM_NOTIFICATION) {
            defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        ringtone = RingtoneManager.getRingtone(itemView.getContext(), defaultUri);
        if (ringtone != null) {
            ringtone.setStreamType(getSetting().stream);
        }

        // This value is read at bind time, before any dragging changes it, so it can be restored
        // when the touch ends.
        originalVolume = audioManager.getStreamVolume(getSetting().stream);
        maxVolume = audioManager.getStreamMaxVolume(getSetting().stream);
        // The maximum equals the stream's own maximum, so progress is a raw volume step; for
        // example, step 5 on a 7-step stream is described with 5 and 7.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(getSetting().value);
        updateDescription();
    }

    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_seekbar;
    }

    @Override
    protected String getDescription() {
        return getContext().getString(R.string.will_set_volume, getSetting().value, maxVolume);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (fromTouch) {
            getSetting().value = progress;
            updateDescription();
            setVolume(seekBar.getContext(), progress, true);
        }
    }

    private void setVolume(Context ctx, int progress, boolean playRingtone) {
        VolumeLocker.sendVolumeLockerBroadcast(ctx);
        // A flags value of 0 changes the volume without showing the system volume UI or playing a
        // sound.
        audioManager.setStreamVolume(getSetting().stream, progress, 0);
        if (ringtone != null) {
            // Stopping first means each step restarts the preview sound. A restore passes false,
            // so it only stops the sound.
            if (ringtone.isPlaying()) ringtone.stop();
            if (playRingtone) ringtone.play();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (originalVolume != -1) {
            setVolume(seekBar.getContext(), originalVolume, false);
        }
    }
}
