/*
 * Lets a profile choose a ringtone through the system ringtone picker. Binding sets the manager's
 * type from the setting. A button click builds a picker intent carrying that type, a title and the
 * stored URI, and hands it to the adapter's actions handler. The description turns the stored URI
 * string into a ringtone title, or otherwise asks the user to pick one.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;

public class RingtoneSettingViewHolder extends ButtonSettingViewHolder<RingtoneSetting> {
    RingtoneManager manager;

    public RingtoneSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
        manager = new RingtoneManager(itemView.getContext());
    }

    @Override
    public void bindModel(Profile profile, RingtoneSetting setting) {
        super.bindModel(profile, setting);
        manager.setType(getSetting().ringtoneType);
        updateDescription();
    }

    @Override
    public void onButtonClicked(View button) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, getSetting().ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, button.getContext().getString(R.string.pick_ringtone));
        // The picker reads the existing ringtone as a Uri
        Uri existingUri = getSetting().ringtoneUri != null ? Uri.parse(getSetting().ringtoneUri) : null;
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        if (adapter.getActionsHandler() != null) {
            // The ringtone type is passed as the request code, so it comes back with the picker's
            // result. If there is no actions handler, the click does nothing.
            adapter.getActionsHandler().startActivityForResult(intent, getSetting().ringtoneType);
        }
    }

    @Override
    public int getButtonTextResource() {
        return R.string.pick_ringtone;
    }

    @Override
    protected String getDescription() {
        RingtoneSetting setting = getSetting();
        // A null URI, or one that RingtoneManager cannot resolve to a Ringtone, falls through to
        // the pick-a-ringtone prompt.
        if (setting.ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(setting.ringtoneUri));
            if (ringtone != null) {
                String ringtoneName = ringtone.getTitle(getContext());
                return getContext().getString(R.string.will_set_to, ringtoneName);
            }
        }
        return getContext().getText(R.string.please_pick_ringtone).toString();
    }
}
