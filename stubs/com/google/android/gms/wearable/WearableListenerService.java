/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: the service an app declares (action MESSAGE_RECEIVED) to get messages sent to its node. The data layer starts it with the message; onMessageReceived then runs on the main thread.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && DataLayer.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            onMessageReceived(new MessageEvent() {
                @Override
                public String getPath() {
                    return intent.getData().getPath();
                }

                @Override
                public byte[] getData() {
                    return intent.getByteArrayExtra(DataLayer.EXTRA_DATA);
                }
            });
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
