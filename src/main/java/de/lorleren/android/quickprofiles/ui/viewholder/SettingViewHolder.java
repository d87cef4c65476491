/*
 * Common base class for every setting row in the profile editor's list. The constructor looks up
 * the shared header views, inflates the subclass's detail layout into a stub and registers click
 * handling. bindModel fills in the icon, title and description and shows or hides the detail area.
 * The holder never stores the setting: getSetting fetches it from the adapter by the current
 * adapter position, so it only works while the holder is bound.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.SettingsFactory;
import de.lorleren.android.quickprofiles.ui.recyclerview.CheckableViewHolder;
import de.lorleren.android.quickprofiles.util.ThemeHelper;

public abstract class SettingViewHolder<SettingType extends Setting> extends RecyclerView.ViewHolder implements CheckableViewHolder, View.OnClickListener {

    protected final ImageView icon, deleteButton;
    protected final TextView title, description;
    protected final View detailsView;
    protected EditProfileActivity.SettingsAdapter adapter;

    public SettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;

        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete);

        // In the dark theme, the icon and delete button are tinted white.
        if (ThemeHelper.isDarkTheme(getContext())) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
            deleteButton.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        // getDetailLayoutResource is called from this constructor, before subclass fields are
        // initialised, so overrides must return a constant.
        ViewStub stub = (ViewStub) itemView.findViewById(R.id.details);
        // Giving the inflated view the stub's own id lets the lookup below find the detail layout
        // after the stub has replaced itself.
        stub.setInflatedId(R.id.details);
        stub.setLayoutResource(getDetailLayoutResource());
        stub.inflate();

        detailsView = itemView.findViewById(R.id.details);

        itemView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    protected Context getContext() {
        return icon.getContext();
    }

    protected abstract String getDescription();

    protected void updateDescription() {
        description.setText(getDescription());
    }

    protected abstract int getDetailLayoutResource();

    public void bindModel(Profile profile, SettingType setting) {
        icon.setImageResource(SettingsFactory.getIcon(setting));
        title.setText(SettingsFactory.getTitle(setting));
        updateDescription();
        // Detail visibility follows the adapter's checked state for this position.
        updateDetailsView(adapter.isChecked(getAdapterPosition()));
    }

    protected SettingType getSetting() {
        return (SettingType) adapter.getItem(getAdapterPosition());
    }

    @Override
    public void onClick(View view) {
        // The delete icon shares this listener, so the view argument separates a delete from a tap
        // on the row.
        if (view == deleteButton) {
            adapter.deleteItem(getAdapterPosition());
        } else {
            // Tapping the row flips its checked state in the adapter, updates the details
            // immediately and then asks the adapter to rebind the row.
            boolean checked = !adapter.isChecked(getAdapterPosition());
            adapter.onChecked(getAdapterPosition(), checked);
            updateDetailsView(checked);
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        updateDetailsView(checked);
    }

    private void updateDetailsView(boolean checked) {
        // The details stay visible when the row is checked or when the expand_settings preference
        // is true. Otherwise they are set to GONE, so they take no layout space.
        if (checked || PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("expand_settings", false)) {
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.GONE);
        }
    }
}
