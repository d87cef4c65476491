/*
 * Base class for setting rows that offer three radio buttons: turn a feature on, turn it off, or
 * toggle it. Binding checks the button that matches the stored value while listeners are detached,
 * then reattaches this holder as the listener. When the user checks a button, the matching
 * constant is written into the setting and the adapter is asked to redraw the row.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.OnOffToggleSetting;
import de.lorleren.android.quickprofiles.data.Profile;

public abstract class OnOffToggleSettingViewHolder extends SettingViewHolder<OnOffToggleSetting> implements CompoundButton.OnCheckedChangeListener {
    RadioButton on, off, toggle;

    public OnOffToggleSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);

        on = (RadioButton) itemView.findViewById(R.id.on);
        off = (RadioButton) itemView.findViewById(R.id.off);
        toggle = (RadioButton) itemView.findViewById(R.id.toggle);
    }

    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_on_off_toggle;
    }

    private void setOnCheckedChangeListeners(CompoundButton.OnCheckedChangeListener listener) {
        on.setOnCheckedChangeListener(listener);
        off.setOnCheckedChangeListener(listener);
        toggle.setOnCheckedChangeListener(listener);
    }

    @Override
    protected String getDescription() {
        // A value that matches none of the three constants falls through the switch and produces
        // an empty description.
        String action = "";
        switch (getSetting().value) {
            case OnOffToggleSetting.OFF:
                action = getContext().getString(R.string.will_turn_off);
                break;
            case OnOffToggleSetting.ON:
                action = getContext().getString(R.string.will_turn_on);
                break;
            case OnOffToggleSetting.TOGGLE:
                action = getContext().getString(R.string.will_toggle);
                break;
        }
        return action;
    }

    @Override
    public void bindModel(Profile profile, OnOffToggleSetting setting) {
        super.bindModel(profile, setting);

        // Delete all listeners, otherwise it will trigger the onCheckedChanged() listeners while binding the model
        setOnCheckedChangeListeners(null);
        // These three calls leave exactly one button checked for OFF, ON or TOGGLE, and none for
        // any other value.
        off.setChecked(setting.value == OnOffToggleSetting.OFF);
        on.setChecked(setting.value == OnOffToggleSetting.ON);
        toggle.setChecked(setting.value == OnOffToggleSetting.TOGGLE);
        setOnCheckedChangeListeners(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Callbacks with checked set to false are ignored, so only a button that becomes checked
        // changes the value.
        if (checked) {
            if (compoundButton == on) getSetting().value = OnOffToggleSetting.ON;
            if (compoundButton == off) getSetting().value = OnOffToggleSetting.OFF;
            if (compoundButton == toggle) getSetting().value = OnOffToggleSetting.TOGGLE;
            // notifyItemChanged makes the RecyclerView rebind this position, so the row is redrawn
            // with the new value and description.
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
