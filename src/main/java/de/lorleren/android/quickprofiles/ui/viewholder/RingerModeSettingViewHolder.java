/*
 * Presents the ringer mode as a swipe selector with four items (ring, ring and vibrate, vibrate,
 * silent), each carrying the setting's mode constant as its value. Binding rebuilds the items,
 * selects the stored mode, then registers this holder as the listener. A swipe writes the selected
 * item's value back into the setting and refreshes the description.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.content.Context;
import android.view.View;

import com.roughike.swipeselector.OnSwipeItemSelectedListener;
import com.roughike.swipeselector.SwipeItem;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;

public class RingerModeSettingViewHolder extends ChoiceSettingViewHolder<RingerModeSetting> implements OnSwipeItemSelectedListener {

    public RingerModeSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bindModel(Profile profile, RingerModeSetting setting) {
        super.bindModel(profile, setting);
        Context ctx = swipeSelector.getContext();
        swipeSelector.setItems(
                new SwipeItem(RingerModeSetting.RING, ctx.getString(R.string.ringer_ring), null),
                new SwipeItem(RingerModeSetting.RINGVIBRATE, ctx.getString(R.string.ringer_ring_vibrate), null),
                new SwipeItem(RingerModeSetting.VIBRATE, ctx.getString(R.string.ringer_vibrate), null),
                new SwipeItem(RingerModeSetting.SILENT, ctx.getString(R.string.ringer_silent), null));
        // selectItemAt takes a position, so the mode constants must match the order of the items
        // above; for example, a stored value of 2 selects the third item.
        swipeSelector.selectItemAt(getSetting().value);
        swipeSelector.setOnItemSelectedListener(this);
        updateDescription();
    }

    @Override
    public void onItemSelected(SwipeItem item) {
        // The item's value is the mode constant passed into its SwipeItem, cast back to int here.
        getSetting().value = (int)item.value;
        updateDescription();
    }

    @Override
    protected String getDescription() {
        int modeRes = 0;
        switch (getSetting().value) {
            case RingerModeSetting.RING:
                modeRes = R.string.ringer_ring;
                break;
            case RingerModeSetting.RINGVIBRATE:
                modeRes = R.string.ringer_ring_vibrate;
                break;
            case RingerModeSetting.VIBRATE:
                modeRes = R.string.ringer_vibrate;
                break;
            case RingerModeSetting.SILENT:
                modeRes = R.string.ringer_silent;
                break;
        }
        // The mode label is inserted into the will_set_to template; for example, VIBRATE fills the
        // template with the vibrate label.
        return getContext().getString(R.string.will_set_to, getContext().getString(modeRes));
    }
}
