package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Dialog preference for one audio stream's volume: a bar over the stream's steps and a "no change"
 * box. OK stores the step, or -1 for no change, as a string and then calls the change listener.
 */
public class VolumePreference extends DialogPreference {
    private int streamType = AudioManager.STREAM_RING;
    private SeekBar seekBar;
    private CheckBox chkNoChange;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // the brightness dialog's layout; its "automatic" box is hidden here
        setDialogLayoutResource(R.layout.brightnesslayout);
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        chkNoChange = (CheckBox) view.findViewById(R.id.chkNoChange);
        view.findViewById(R.id.chkAutomatic).setVisibility(View.GONE);

        seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
        chkNoChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                seekBar.setEnabled(!checked);
            }
        });

        int stored = Integer.parseInt(getPersistedString("-1"));
        // without a stored step the bar starts at the stream's current volume
        seekBar.setProgress(stored == -1 ? audioManager.getStreamVolume(streamType) : stored);
        chkNoChange.setChecked(stored == -1);
        seekBar.setEnabled(stored != -1);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult && seekBar != null) {
            String value = chkNoChange.isChecked() ? "-1" : String.valueOf(seekBar.getProgress());
            persistString(value);
            callChangeListener(value);
        }
        seekBar = null;
        chkNoChange = null;
    }
}
