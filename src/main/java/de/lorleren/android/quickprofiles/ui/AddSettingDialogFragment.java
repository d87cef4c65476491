/*
 * Shows a bottom sheet from which the user picks one setting to add to a profile. The profile
 * arrives as JSON in the fragment arguments, and onCreate turns it into the list of settings still
 * available for it. That list decides both the dialog type and the view: a three-column grid when
 * it has entries, otherwise a plain alert saying nothing can be added. Tapping a grid cell hands
 * that setting to the host activity, if the activity implements the listener, and then dismisses
 * the sheet.
 */
package de.lorleren.android.quickprofiles.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.SettingsFactory;
import de.lorleren.android.quickprofiles.util.ThemeHelper;

import java.util.ArrayList;

public class AddSettingDialogFragment extends BottomSheetDialogFragment {

    public interface AddSettingDialogListener {
        void onSettingSelected(Setting setting);
    }

    /**
     * The profile travels as JSON in the arguments so onCreate can rebuild it, also when the
     * fragment is recreated.
     */
    public static AddSettingDialogFragment newInstance(Profile profile) {
        Bundle args = new Bundle();
        args.putString("profile_json", profile.toJson());

        AddSettingDialogFragment f = new AddSettingDialogFragment();
        f.setArguments(args);

        return f;
    }

    private ArrayList<Setting> settings;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ThemeHelper.setTheme(this);

        super.onCreate(savedInstanceState);

        // Invalid JSON yields an empty list, which later selects the alert instead of the grid.
        try {
            Profile profile = new Profile(getArguments().getString("profile_json"));
            settings = SettingsFactory.getAvailableSettingsFor(profile);
        } catch (Profile.InvalidJsonException jsonException) {
            settings = new ArrayList<>();
        }
    }

    /**
     * Both onCreateDialog and onCreateView ask this, so the dialog type and its content always
     * agree.
     */
    private boolean hasSettingsToAdd() {
        return settings != null && settings.size() > 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return hasSettingsToAdd() ?
                super.onCreateDialog(savedInstanceState) :
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.add_setting)
                        .setMessage(R.string.no_settings_available)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the bottom sheet gets the grid; the alert falls back to the default view so its own
        // message is shown.
        if (hasSettingsToAdd()) {
            getDialog().setTitle(R.string.add_setting);

            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview, null);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerView.setAdapter(new AddSettingAdapter());
            return recyclerView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private AddSettingDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that doesn't implement the listener leaves it null, and a tap then only dismisses
        // the sheet.
        if (activity instanceof AddSettingDialogListener) {
            listener = (AddSettingDialogListener)activity;
        }
    }

    class AddSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView title;

        public AddSettingViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);

            itemView.setOnClickListener(this);
        }

        public void bindModel(Setting item) {
            ThemeHelper.setThemedImageViewColorFilter(icon);
            icon.setImageResource(SettingsFactory.getIcon(item));
            title.setText(SettingsFactory.getTitle(item));
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The adapter position indexes the same settings list the adapter binds from.
                listener.onSettingSelected(settings.get(getAdapterPosition()));
            }

            dismiss();
        }
    }

    class AddSettingAdapter extends RecyclerView.Adapter<AddSettingViewHolder> {

        @Override
        public AddSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_setting_item, null, false);

            return new AddSettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddSettingViewHolder holder, int position) {
            holder.bindModel(settings.get(position));
        }

        @Override
        public int getItemCount() {
            // Guards against a null list so an unset list shows zero cells instead of failing.
            return settings != null ? settings.size() : 0;
        }
    }
}
