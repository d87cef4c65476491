/*
 * Builds and sends a broadcast telling other apps that audio volume or ringer mode changed. The
 * stream, volume and ringer extras are all set to the -9999 marker, so the broadcast says only
 * that something changed.
 */
package de.lorleren.android.quickprofiles.util;

import android.content.Context;
import android.content.Intent;

public class VolumeLocker {
    protected final static String ACTION_AUDIO_VOLUME_UPDATE = "org.openintents.audio.action_volume_update";
    protected final static String EXTRA_STREAM_TYPE          = "org.openintents.audio.extra_stream_type";
    protected final static String EXTRA_VOLUME_INDEX         = "org.openintents.audio.extra_volume_index";
    protected final static String EXTRA_RINGER_MODE          = "org.openintents.audio.extra_ringer_mode";

    /**
     * A sentinel outside any real stream type, volume index or ringer mode, so receivers can tell
     * these extras carry no value.
     */
    protected final static int    EXTRA_VALUE_UNKNOWN        = -9999;

    public static Intent getVolumeLockerNotifyIntent() {
        Intent notificationIntent = new Intent(ACTION_AUDIO_VOLUME_UPDATE);
        notificationIntent.putExtra(EXTRA_STREAM_TYPE, EXTRA_VALUE_UNKNOWN);
        notificationIntent.putExtra(EXTRA_VOLUME_INDEX, EXTRA_VALUE_UNKNOWN);
        notificationIntent.putExtra(EXTRA_RINGER_MODE, EXTRA_VALUE_UNKNOWN);

        return notificationIntent;
    }

    public static void sendVolumeLockerBroadcast(Context ctx) {
        Intent i = VolumeLocker.getVolumeLockerNotifyIntent();
        // The intent names no package or component, so every receiver registered for this action
        // gets it.
        ctx.sendBroadcast(i);
    }
}
