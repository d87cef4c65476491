/*
 * Base class for setting rows whose detail area is a single button. It chooses the button layout
 * and labels the button with a string resource supplied by the subclass. Clicks on the button are
 * forwarded to the subclass's onButtonClicked.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.view.View;
import android.widget.Button;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Setting;

public abstract class ButtonSettingViewHolder<SettingType extends Setting> extends SettingViewHolder<SettingType>
        implements View.OnClickListener {
    Button button;

    public ButtonSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);
        // The button can be found here because the superclass constructor has already inflated the
        // layout that getDetailLayoutResource returns.
        button = (Button) itemView.findViewById(R.id.button);
        // getButtonTextResource runs during construction, before any subclass field initialisers,
        // so overrides must return a constant.
        button.setText(getButtonTextResource());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(view);
            }
        });
    }

    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_button;
    }

    public abstract void onButtonClicked(View button);
    public abstract int getButtonTextResource();
}
