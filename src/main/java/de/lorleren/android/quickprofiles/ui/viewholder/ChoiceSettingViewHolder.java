/*
 * Base class for setting rows whose detail area is a SwipeSelector. It supplies the choice layout
 * and looks up the selector, leaving item setup and selection handling to subclasses.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;

import com.roughike.swipeselector.SwipeSelector;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Setting;

public abstract class ChoiceSettingViewHolder<SettingType extends Setting> extends SettingViewHolder<SettingType> {
    SwipeSelector swipeSelector;
    public ChoiceSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
        // The selector exists here because the superclass constructor has already inflated
        // detail_choice into the stub.
        swipeSelector = (SwipeSelector) itemView.findViewById(R.id.swipeSelector);
    }

    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_choice;
    }
}
