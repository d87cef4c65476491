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
        // Item values 0..3 must match the cases in getDescription.
        swipeSelector.setItems(
                new SwipeItem(0, ctx.getString(R.string.ringer_ring), null),
                new SwipeItem(1, ctx.getString(R.string.ringer_ring_vibrate), null),
                new SwipeItem(2, ctx.getString(R.string.ringer_vibrate), null),
                new SwipeItem(3, ctx.getString(R.string.ringer_silent), null));
        swipeSelector.selectItemAt(getSetting().value);
        swipeSelector.setOnItemSelectedListener(this);
        updateDescription();
    }

    @Override
    public void onItemSelected(SwipeItem item) {
        // The value is stored as an Object; the items built in bindModel hold Integers 0..3, so
        // unboxing succeeds.
        getSetting().value = (int)item.value;
        updateDescription();
    }

    @Override
    protected String getDescription() {
        // The value must be 0..3; otherwise modeRes stays 0 and getString(0) throws
        // Resources.NotFoundException.
        int modeRes = 0;
        switch (getSetting().value) {
            case 0:
                modeRes = R.string.ringer_ring;
                break;
            case 1:
                modeRes = R.string.ringer_ring_vibrate;
                break;
            case 2:
                modeRes = R.string.ringer_vibrate;
                break;
            case 3:
                modeRes = R.string.ringer_silent;
                break;
        }
        return getContext().getString(R.string.will_set_to, getContext().getString(modeRes));
    }
}
