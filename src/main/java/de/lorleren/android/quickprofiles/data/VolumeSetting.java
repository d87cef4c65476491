package de.lorleren.android.quickprofiles.data;

import android.media.AudioManager;

/**
 * Volume level for one audio stream. The no-argument constructor picks the ring stream, which the
 * int constructor then replaces.
 */
public class VolumeSetting extends Setting {
    public static final String TYPE = "volume";

    public int stream;
    public int value;

    public VolumeSetting() {
        super();
        this.type = TYPE;
        stream = AudioManager.STREAM_RING;
    }

    public VolumeSetting(int stream) {
        this();
        this.stream = stream;
    }

    /**
     * Compares only by class and stream
     *
     * @param o Volume setting to compare
     * @return if streams are same
     */
    @Override
    public boolean equals(Object o) {
        return getClass().equals(o.getClass()) && stream == ((VolumeSetting) o).stream;
    }
}
