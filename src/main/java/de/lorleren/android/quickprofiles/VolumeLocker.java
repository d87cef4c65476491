package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.content.Intent;

/**
 * VolumeLocker implementation for Volume Locker Plus from OiA, see http://www.openintents.org for details.
 */
public class VolumeLocker {
	protected static final String ACTION_AUDIO_VOLUME_UPDATE = "org.openintents.audio.action_volume_update";
	protected static final int EXTRA_VALUE_UNKNOWN = -9999;
	protected static final String EXTRA_STREAM_TYPE = "org.openintents.audio.extra_stream_type";
	protected static final String EXTRA_VOLUME_INDEX = "org.openintents.audio.extra_volume_index";
	protected static final String EXTRA_RINGER_MODE = "org.openintents.audio.extra_ringer_mode";

	public static Intent getVolumeLockerNotifyIntent() {
		Intent i = new Intent(ACTION_AUDIO_VOLUME_UPDATE);

		// All three extras carry EXTRA_VALUE_UNKNOWN, so the broadcast names no particular stream,
		// volume index or ringer mode.
		i.putExtra(EXTRA_STREAM_TYPE, EXTRA_VALUE_UNKNOWN);
		i.putExtra(EXTRA_VOLUME_INDEX, EXTRA_VALUE_UNKNOWN);
		i.putExtra(EXTRA_RINGER_MODE, EXTRA_VALUE_UNKNOWN);
		return i;
	}

	public static void sendVolumeLockerBroadcast(Context ctx) {
		Intent i = getVolumeLockerNotifyIntent();
		ctx.sendBroadcast(i);
	}
}
