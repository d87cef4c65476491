package de.lorleren.android.quickprofiles.wearcomm;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import de.lorleren.android.quickprofiles.ProfileActivationService;
import de.lorleren.android.quickprofiles.util.Intents;

import java.nio.charset.Charset;

/**
 * Phone side of a tap on the watch: the watch sends the uid of the profile to activate, as the
 * payload of an "/activate_profile" message, to the node that advertises "profile_activation".
 */
public class ActivationListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (Intents.PATH_ACTIVATE_PROFILE.equals(messageEvent.getPath()) && messageEvent.getData() != null) {
            // The watch encodes the uid with the platform default charset.
            String uid = new String(messageEvent.getData(), Charset.defaultCharset());
            ProfileActivationService.startActivateProfile(this, uid);
        }
    }
}
