/*
 * Shows the stored profiles in a list, activates a chosen one or returns it as a home-screen
 * shortcut, and exports or imports all profiles through a folder on external storage. The activity
 * reads and changes the list held by getProvider(). ProfilesAdapter maps adapter rows onto that
 * list and adds a header row for the last activated profile when preferences allow it.
 * ProfileViewHolder rows pass checkbox changes to the adapter, which opens and closes a contextual
 * action mode for deleting or duplicating the checked rows. Export and import run as AsyncTasks
 * and start only after the matching storage permission result arrives.
 */
package de.lorleren.android.quickprofiles;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.crashlytics.android.Crashlytics;

import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.ui.recyclerview.CheckableViewHolder;
import de.lorleren.android.quickprofiles.ui.recyclerview.ChoiceCapableAdapter;
import de.lorleren.android.quickprofiles.ui.recyclerview.ChoiceMode;
import de.lorleren.android.quickprofiles.ui.recyclerview.MultiChoiceMode;
import de.lorleren.android.quickprofiles.util.FileUtil;
import de.lorleren.android.quickprofiles.util.PackageChecker;
import de.lorleren.android.quickprofiles.util.ThemeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ProfilesList extends BaseProviderActivity {

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * They tell a write request (export) from a read request (import).
     */
    public static final int REQUEST_READ_STORAGE_PERMISSIONS = 43;
    public static final int REQUEST_WRITE_STORAGE_PERMISSIONS = 44;
    @Bind(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.fab) FloatingActionButton addProfileFab;
    @Bind(R.id.emptyView) View emptyView;
    /**
     * Set in onCreate when the activity was started to create a shortcut. onProfileClicked then
     * returns a shortcut result instead of activating the profile.
     */
    private boolean isMakingShortcut = false;
    private ProfilesAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Built once in onCreate, then attached to or detached from the list in onResume depending on
     * the sort preference.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Refreshed on every onResume. Both holder types show profile icons only while this is true
     * and hide the icon view otherwise.
     */
    private boolean qppInstalled = false;
    private boolean isDarkTheme = false;

    @Override
    protected boolean needsActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profiles_list_activity);
        // Binding has to follow setContentView because the views are looked up in the layout just
        // set. The adapter and listeners below use these fields.
        ButterKnife.bind(this);
        isDarkTheme = ThemeHelper.isDarkTheme(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Passing true applies defaults from the preferences XML without overriding values the
        // user has set. The sort_order, show_last_profile and close_after_activation reads later
        // in this class depend on those defaults.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

        layoutManager = new LinearLayoutManager(this);
        // The adapter constructor passes recyclerView to its base class, so it must be created
        // after ButterKnife.bind.
        adapter = new ProfilesAdapter();
        // Every kind of data change reruns updateEmptyView, so the empty placeholder follows
        // inserts, removals, moves and full refreshes alike.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateEmptyView();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Called once directly because registering the observer does not report the initial state.
        updateEmptyView();

        /***********************************
         * Add drag and drop functionality *
         ***********************************/
        itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP| ItemTouchHelper.DOWN,
                                               0) {
                // Reorders the provider's list once for every step of a drag, not only at the
                // drop. Dragging row 3 to row 1 with the header shown arrives as moves 3→2 and
                // 2→1. Those moves swap profile indices 2 and 1, then 1 and 0.
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView
                    .ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int from = viewHolder.getAdapterPosition();
                    int to = target.getAdapterPosition();

                    if (adapter.showLastProfile() && to == 0) {
                        //can't move anything in front of last profile entry
                        return false;
                    }

                    // Adapter positions are converted to profile indices first, because the header
                    // row shifts them by one. The swapped order is saved only in onPause.
                    Collections.swap(getProvider().getProfiles(),
                                     adapter.getProfilePosition(from),
                                     adapter.getProfilePosition(to));
                    adapter.notifyItemMoved(from, to);

                    //just cancel the actionMode if active
                    adapter.cancelActionMode(from, to);
                    return true;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // When the drag is released and the state turns idle, all rows are rebound.
                    // This includes the target row that cancelActionMode left unrefreshed.
                    super.onSelectedChanged(viewHolder, actionState);
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder) {

                    //exclude header from moving
                    if (adapter.showLastProfile()) {
                        // Row 0 is the header and gets no movement at all. Row 1 may only move
                        // down, because moving up would put it before the header. Without the
                        // header, every row may move both ways.
                        if (viewHolder.getAdapterPosition() == 0) {
                            return makeMovementFlags(0, 0);
                        } else if (viewHolder.getAdapterPosition() == 1) {
                            return makeMovementFlags(ItemTouchHelper.DOWN, 0);
                        }
                    }
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            }
        );

        addProfileFab.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProfile();
                }
            });

        // A shortcut built by onProfileClicked launches this activity with the ACTIVATE action.
        // The profile is activated and the activity closes without ever showing the list.
        if ("ACTIVATE".equals(getIntent().getAction())) { //NON-NLS
            // A numeric _id extra is tried first. The profile_uid string extra is used only when
            // _id is absent, which the -1 default signals.
            long id = getIntent().getLongExtra("_id", -1); //NON-NLS
            Profile profile = null;

            if (id != -1) {
                profile = getProvider().getProfile(id);
            } else {
                String uid = getIntent().getStringExtra("profile_uid"); //NON-NLS
                if (uid != null) {
                    profile = getProvider().getProfile(uid);
                }
            }

            if (profile != null) {
                activateProfile(profile.uid);
            } else {
                Toast.makeText(this, R.string.profile_not_found, Toast.LENGTH_SHORT).show();
            }

            // finish runs whether or not a profile was found, so a stale shortcut only shows the
            // toast.
            finish();

        } else if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            isMakingShortcut = true;
        }
    }

    /**
     * The empty view shows only when the adapter has no rows. The header counts as a row, so with
     * zero profiles and a stored last uid there is 1 row and the empty view stays hidden.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so icons appear or disappear without restarting the activity.
        qppInstalled = PackageChecker.isQPPinstalled(this);

        // sort order -1 is manual sorting, which enables drag and drop
        if (Integer.parseInt(
            PreferenceManager.getDefaultSharedPreferences(this).getString("sort_order", "0"))
            == -1) {
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            // Attaching null detaches the helper, which turns dragging off for every sort order
            // other than manual.
            itemTouchHelper.attachToRecyclerView(null);
        }

        // Rebinds all rows, because profile data and preferences such as show_last_profile can
        // differ after returning from the editor or settings.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the swaps made to the provider's list by drag and drop are
        // handed to the provider before the activity leaves the foreground.
        getProvider().resortAndSaveIfManualSorting(this);
    }

    private void addProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item uses its string resource id as its item id as well, and onOptionsItemSelected
        // switches on those ids.
        menu.add(Menu.NONE, R.string.add_widget, Menu.NONE, R.string.add_widget)
            .setIcon(R.drawable.ic_widgets_white_24dp)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.string.settings, Menu.NONE, R.string.settings)
            .setIcon(R.drawable.ic_settings_white_24dp)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.string.importdata, Menu.NONE, R.string.importdata)
            .setIcon(R.drawable.ic_file_download_white_24dp)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.string.exportdata, Menu.NONE, R.string.exportdata)
            .setIcon(R.drawable.ic_file_upload_white_24dp)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. Any other id is passed to the superclass, and its answer
        // is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case R.string.add_widget:
                showAddWidgetHint();
                break;
            case R.string.exportdata:
                exportProfiles();
                break;
            case R.string.importdata:
                importProfiles();
                break;
            case R.string.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Import replaces the current profiles, so the user must confirm before the read permission is
     * requested. The import itself starts from onRequestPermissionsResult.
     */
    private void importProfiles() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.really_importdata)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       ActivityCompat.requestPermissions(ProfilesList.this,
                                                         new String[]
                                                             {
                                                                 Manifest.permission
                                                                     .READ_EXTERNAL_STORAGE
                                                             },
                                                         REQUEST_READ_STORAGE_PERMISSIONS);
                   }
               })
               .setNegativeButton(android.R.string.no, null)
               .show();
    }

    /**
     * Export asks for no confirmation and goes straight to the write permission request.
     * ExportTask starts from onRequestPermissionsResult.
     */
    private void exportProfiles() {
        ActivityCompat.requestPermissions(this,
                                          new String[]
                                              {
                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE
                                              },
                                          REQUEST_WRITE_STORAGE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The current permission state is checked rather than grantResults. A permission that was
        // already granted proceeds the same way, and a denial starts nothing and shows no message.
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSIONS
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED) {
            new ExportTask().execute();
        }

        if (requestCode == REQUEST_READ_STORAGE_PERMISSIONS
            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED) {
            new ImportTask().execute();
        }
    }

    public void showAddWidgetHint() {
        // If the package checked by isQPPinstalled is present, its hint activity is opened by
        // explicit class name, and an ActivityNotFoundException is swallowed. Otherwise
        // showProNagScreen is called.
        boolean installed = PackageChecker.isQPPinstalled(this);

        if (installed) {
            try {
                Intent intent = new Intent();
                intent.setClassName("de.lorleren.android.quickprofilespro", //NON-NLS
                                    "de.lorleren.android.quickprofilespro.HintActivity"); //NON-NLS
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            PackageChecker.showProNagScreen(this);
        }
    }

    private void onProfileClicked(Profile profile) {
        // A null profile is ignored. getItem returns null for the header row and for positions
        // outside the list.
        if (profile != null) {
            if (isMakingShortcut) {
                Intent.ShortcutIconResource ic = Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.icon);

                // When the user selects one of your shortcuts, Android creates the
                // Intent specified by the shortcut intent template and sends it
                // to your activity. You can differentiate between the shortcuts using
                // intent extras that you put into the createResultData object
                Intent ai = new Intent();
                // The inner intent reopens this activity with the ACTIVATE action and the
                // profile's uid. onCreate resolves that uid when the shortcut is used.
                ai.setClass(this, ProfilesList.class);
                ai.setAction("ACTIVATE"); //NON-NLS
                ai.putExtra("profile_uid", profile.uid); //NON-NLS

                // The outer intent is the result the launcher receives. It carries the inner
                // intent, the app icon as a resource, and the profile title as the label.
                Intent si = new Intent();
                si.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ai);
                si.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ic);
                si.putExtra(Intent.EXTRA_SHORTCUT_NAME, profile.title);

                setResult(RESULT_OK, si);
                // Finishing right after setResult hands the shortcut result back to the caller
                // immediately.
                finish();

            } else {
                activateProfile(profile.uid);

                // close_after_activation defaults to true, so the list closes after an activation
                // unless that preference is switched off.
                if (PreferenceManager.getDefaultSharedPreferences(this)
                                     .getBoolean("close_after_activation", true)) {
                    finish();
                }
            }
        }

    }

    /**
     * Activation is delegated to ProfileActivationService and the rows are rebound right after
     * starting it. The header row reads last_profile_uid from preferences each time it binds.
     */
    private void activateProfile(String uid) {
        ProfileActivationService.startActivateProfile(this, uid);
        adapter.notifyDataSetChanged();
    }

    /**
     * Common base type, so the adapter can create and bind header and profile rows through
     * bindModel. The header ignores the profile argument.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder implements
                                                                          CheckableViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindModel(Profile profile);
    }

    private class ProfileViewHolder extends BaseViewHolder implements CheckableViewHolder,
                                                                      View.OnClickListener,
                                                                      View.OnLongClickListener,
                                                                      CompoundButton
                                                                          .OnCheckedChangeListener {
        private final ImageView icon;
        private final TextView title;
        private final ImageView editButton;
        private final CheckBox selectionBox;
        /**
         * True while bindModel sets the checkbox. Those programmatic setChecked calls must not be
         * reported to the adapter as user selections.
         */
        private boolean onBind = false;
        /**
         * This field shadows the activity's adapter field. It is cast to ProfilesAdapter wherever
         * action-mode state or items are needed.
         */
        private ChoiceCapableAdapter adapter;

        public ProfileViewHolder(ChoiceCapableAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            editButton = (ImageView) itemView.findViewById(R.id.edit);
            selectionBox = (CheckBox) itemView.findViewById(R.id.selection);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            selectionBox.setOnCheckedChangeListener(this);
        }

        /**
         * Every checkbox change outside binding is sent to the adapter with the row's current
         * adapter position. That covers taps, long-presses and setChecked from the adapter. The
         * adapter then starts or ends the action mode.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!onBind) {
                adapter.onChecked(getAdapterPosition(), isChecked);
            }
        }

        @Override
        public void bindModel(Profile profile) {
            onBind = true;

            title.setText(profile.title);
            if (qppInstalled) {
                icon.setVisibility(View.VISIBLE);
                // The icon file is loaded with both the memory and disk caches skipped, so the
                // file on disk is read again on each bind.
                File iconFile = profile.getIconFile(icon.getContext());
                // The theme color filter is set before loading, so it tints the placeholder and
                // the fallback drawables. onResourceReady removes the filter once a load succeeds.
                ThemeHelper.setThemedImageViewColorFilter(icon);
                if (iconFile.exists()) {
                    Glide.with(icon.getContext())
                         .load(iconFile)
                         .skipMemoryCache(true)
                         .diskCacheStrategy(DiskCacheStrategy.NONE)
                         .placeholder(R.drawable.ic_phonelink_setup_black_24dp)
                         .error(R.drawable.ic_broken_image_black_24dp)
                         .into(new ImageViewTarget<GlideDrawable>(icon) {
                             @Override
                             protected void setResource(GlideDrawable resource) {
                             }

                             @Override
                             public void onResourceReady(GlideDrawable resource,
                                                         GlideAnimation<? super GlideDrawable>
                                                             glideAnimation) {
                                 super.onResourceReady(resource, glideAnimation);
                                 icon.setColorFilter(null);
                             }
                         });
                } else {
                    icon.setImageResource(R.drawable.ic_phonelink_setup_black_24dp);
                }
            } else {
                icon.setVisibility(View.GONE);
            }

            // In action mode the checkbox takes the edit button's place. Both branches restore the
            // checked state from the adapter, because a reused holder may still show another row's
            // state.
            if (((ProfilesAdapter) adapter).isActionModeActive()) {
                selectionBox.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                selectionBox.setChecked(adapter.isChecked(getAdapterPosition()));
            } else {
                selectionBox.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.VISIBLE);
                selectionBox.setChecked(adapter.isChecked(getAdapterPosition()));
            }

            ThemeHelper.setThemedImageViewColorFilter(editButton);

            // A new listener is set on each bind, so it captures this row's current profile. The
            // editor receives that profile as JSON.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfilesList.this, EditProfileActivity.class);
                    intent.putExtra("profile_json", profile.toJson());
                    startActivity(intent);
                }
            });
            onBind = false;
        }

        @Override
        public void setChecked(boolean checked) {
            selectionBox.setChecked(checked);
        }

        @Override
        public void onClick(View v) {
            // While action mode is active, a tap toggles the checkbox, and the checkbox listener
            // updates the adapter. Otherwise the row's profile goes to onProfileClicked.
            if (((ProfilesAdapter) adapter).isActionModeActive()) {
                selectionBox.setChecked(!selectionBox.isChecked());
            } else {
                onProfileClicked(((ProfilesAdapter) adapter).getItem(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press always checks the row. Through onCheckedChanged this starts action mode
            // if none is active. Returning true consumes the press, so no click follows it.
            selectionBox.setChecked(true);
            return true;
        }
    }

    /**
     * Shows the profile whose uid is stored under last_profile_uid. It has no checkbox, so
     * setChecked does nothing, and the adapter creates it only for row 0.
     */
    private class HeaderViewHolder extends BaseViewHolder implements CheckableViewHolder {
        private final ImageView icon;
        private final TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void setChecked(boolean checked) {
        }

        @Override
        public void bindModel(Profile profile) {
            String uid = PreferenceManager.getDefaultSharedPreferences(ProfilesList.this)
                                          .getString("last_profile_uid", null);
            // The uid is read fresh on each bind. The adapter creates this row only when the uid
            // is non-empty, but if no profile matches it the title and image are blanked instead.
            Profile lastProfile = getProvider().getProfile(uid);
            if (lastProfile != null) {
                title.setText(lastProfile.title);
                if (qppInstalled) {
                    icon.setVisibility(View.VISIBLE);
                    // The icon loads under the same rules as in ProfileViewHolder: caches skipped,
                    // the tint set first and removed after a successful load.
                    File iconFile = lastProfile.getIconFile(ProfilesList.this);
                    ThemeHelper.setThemedImageViewColorFilter(icon);
                    if (iconFile.exists()) {
                        Glide.with(icon.getContext())
                             .load(iconFile)
                             .skipMemoryCache(true)
                             .diskCacheStrategy(DiskCacheStrategy.NONE)
                             .placeholder(R.drawable.ic_phonelink_setup_black_24dp)
                             .error(R.drawable.ic_broken_image_black_24dp)
                             .into(new ImageViewTarget<GlideDrawable>(icon) {
                                 @Override
                                 protected void setResource(GlideDrawable resource) {
                                 }

                                 @Override
                                 public void onResourceReady(GlideDrawable resource,
                                                             GlideAnimation<? super GlideDrawable>
                                                                 glideAnimation) {
                                     super.onResourceReady(resource, glideAnimation);
                                     icon.setColorFilter(null);
                                 }
                             });
                    } else {
                        icon.setImageResource(R.drawable.ic_phonelink_setup_black_24dp);
                    }
                } else {
                    icon.setVisibility(View.GONE);
                }
            } else {
                title.setText("");
                icon.setImageDrawable(null);
            }

        }
    }
    /**
     * Writes profiles.json plus copies of every profile's icon and wallpaper into a quickprofiles
     * folder on external storage. The path of the JSON file, or null on failure, goes to
     * onPostExecute.
     */
    private class ExportTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // This snackbar is indefinite and stays until onPostExecute shows the result snackbar
            // in the same layout.
            Snackbar.make(coordinatorLayout, R.string.export_in_progress, Snackbar.LENGTH_INDEFINITE)
                    .show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            File dir = new File(Environment.getExternalStorageDirectory(), "quickprofiles"); //NON-NLS
            // The folder is emptied first, so files from an earlier export do not mix with this
            // one. mkdirs then recreates the folder if it is missing.
            FileUtil.deleteEverythingInDir(dir.getAbsolutePath());
            dir.mkdirs();

            try {
                // An empty .nomedia file tells media scanners to skip the copied images. A failure
                // to create it is ignored.
                new File(dir, ".nomedia").createNewFile(); //NON-NLS
            } catch (IOException ignored) {
            }


            // If the folder still does not exist as a directory, nothing is written and null
            // reports failure.
            if (dir.isDirectory()) {
                try {
                    File exportFile = new File(dir, "profiles.json"); //NON-NLS
                    // An IOException anywhere in this block stops the rest of the export, is
                    // logged to Crashlytics and yields null.
                    getProvider().saveToFile(exportFile);

                    for (Profile profile : getProvider().getProfiles()) {
                        File icon = profile.getIconFile(ProfilesList.this);
                        if (icon.exists()) {
                            // Each copy keeps the source file's name. ImportTask finds the copies
                            // again by the names of the local files.
                            File dest = new File(dir, icon.getName());
                            FileUtil.copyFile(icon.getAbsolutePath(), dest.getAbsolutePath());
                        }

                        File wp = profile.getWallpaperFile(ProfilesList.this, false);
                        if (wp.exists()) {
                            File dest = new File(dir, wp.getName());
                            FileUtil.copyFile(wp.getAbsolutePath(), dest.getAbsolutePath());
                        }
                    }

                    // The JSON file's full path is returned and shown in the success message.
                    return exportFile.toString();


                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file) {
            String msg;

            if (file != null) {
                msg = getString(R.string.profiles_exported_to, file);
            } else {
                msg = getString(R.string.could_not_export);
            }

            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Reads profiles.json from the export folder and replaces the provider's profiles with its
     * contents. It then copies the matching icon and wallpaper files back and returns a message
     * for the result snackbar.
     */
    private class ImportTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            Snackbar.make(coordinatorLayout, R.string.import_in_progress, Snackbar.LENGTH_INDEFINITE)
                    .show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            File dir = new File(Environment.getExternalStorageDirectory(), "quickprofiles"); //NON-NLS
            File importFile = new File(dir, "profiles.json"); //NON-NLS

            String result;

            if (importFile.exists()) {
                // The shared list is replaced, saved and its rows refreshed in one turn of the
                // main thread, which lays the list out. The image files are copied back here
                // after that.
                FutureTask<Boolean> load = new FutureTask<>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // loadFromFile's result decides success. On success the list is saved and
                        // every row is refreshed in the same step on the main thread.
                        if (getProvider().loadFromFile(importFile)) {
                            getProvider().save(ProfilesList.this);
                            onProgressUpdate();
                            return true;
                        }
                        return false;
                    }
                });
                // The FutureTask runs on the main thread, and get blocks this background thread
                // until it has finished. An interruption or an exception inside the load is
                // rethrown as an unchecked exception.
                runOnUiThread(load);

                boolean loaded;
                try {
                    loaded = load.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
                if (loaded) {
                    // For each imported profile, the export folder is searched for a file with the
                    // name of that profile's local icon or wallpaper. A file that is found
                    // overwrites the local one, and a missing file is skipped without error.
                    for (Profile profile : getProvider().getProfiles()) {
                        File icon = profile.getIconFile(ProfilesList.this);
                        File f = new File(dir, icon.getName());
                        if (f.exists()) {
                            FileUtil.copyFile(f.getAbsolutePath(), icon.getAbsolutePath());
                        }

                        File wp = profile.getWallpaperFile(ProfilesList.this, false);
                        f = new File(dir, wp.getName());
                        if (f.exists()) {
                            FileUtil.copyFile(f.getAbsolutePath(), wp.getAbsolutePath());
                        }
                    }

                    // The message is resolved here on the background thread and only displayed in
                    // onPostExecute.
                    result = getString(R.string.profiles_imported);

                } else {
                    result = getString(R.string.could_not_import);
                }
            } else {
                // A missing profiles.json is reported with its full path, and nothing is changed.
                result = getString(R.string.exported_file_not_found, importFile.toString());
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Called directly from the load step on the main thread rather than through
            // publishProgress.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String msg) {
            // Rebinds again after the image files have been copied, so rows load the imported
            // icons from disk.
            adapter.notifyDataSetChanged();

            if (msg != null) {
                Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        }
    }
    /**
     * Maps adapter rows to the provider's profile list, with an optional header at row 0, and acts
     * as the callback for the contextual action mode. Checked positions are kept by the
     * ChoiceCapableAdapter base with a MultiChoiceMode. activeMode is set while the contextual bar
     * is open and cleared in onDestroyActionMode.
     */
    private class ProfilesAdapter extends ChoiceCapableAdapter<BaseViewHolder>
        implements ActionMode
                       .Callback {
        private final static int HEADER = 0;
        private final static int PROFILE = 1;

        private ActionMode activeMode = null;
        /**
         * Set when a drag ends the action mode, so onDestroyActionMode skips its full rebind and
         * cancelActionMode refreshes rows itself. It is reset each time a new action mode is
         * created.
         */
        private boolean cancelFromDrag = false;

        public ProfilesAdapter() {
            super(recyclerView, new MultiChoiceMode());
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;

            // The header row inflates profile_header. Every other row inflates profile_item and
            // receives this adapter for its selection callbacks.
            if (viewType == HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.profile_header, parent, false);
                holder = new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.profile_item, parent, false);
                holder = new ProfileViewHolder(this, view);
            }

            return holder;
        }

        @Override
        public void onChecked(int position, boolean isChecked) {
            // The base class records the change first, so getCheckedCount already includes it. The
            // first check starts action mode, and removing the last check finishes it, which
            // clears all checks in onDestroyActionMode.
            super.onChecked(position, isChecked);

            if (isChecked) {
                if (activeMode == null) {
                    // startSupportActionMode calls onCreateActionMode, which assigns activeMode as
                    // well.
                    activeMode = startSupportActionMode(this);
                }
            } else {
                if (getCheckedCount() == 0 && activeMode != null) {
                    activeMode.finish();
                }
            }
            updateActionMode(activeMode);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.action_profiles, menu);

            // A new mode clears any leftover drag flag. Rebinding all rows then makes every
            // visible row swap its edit button for a checkbox.
            cancelFromDrag = false;
            activeMode = mode;
            updateActionMode(activeMode);

            notifyDataSetChanged();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            //can only duplicate single profiles
            if (getCheckedCount() == 1) {
                menu.findItem(R.id.duplicate).setVisible(true);
            } else {
                menu.findItem(R.id.duplicate).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfilesList.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_msg)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Checked positions are collected first and deleted from the
                                // highest down, so each removal leaves the lower positions still
                                // to be deleted unchanged. For example, with rows 2 and 5 checked,
                                // row 5 is removed first and row 2 is still row 2.
                                final ArrayList<Integer> positions = new ArrayList<>();
                                visitChecks(new ChoiceMode.Visitor() {
                                    @Override
                                    public void onCheckedPosition(int position) {
                                        positions.add(position);
                                    }
                                });

                                Collections.sort(positions, Collections.reverseOrder());
                                for (int position : positions) {
                                    if (position != RecyclerView.NO_POSITION) {
                                        getProvider().deleteProfile(ProfilesList.this,
                                                                    getProfilePosition(position));
                                        // Each removal is reported at the adapter position, while
                                        // the provider deletes at the profile index, which is one
                                        // lower when the header is shown.
                                        notifyItemRemoved(position);
                                    }
                                }

                                // Saved once after all deletions. Finishing the mode then clears
                                // the checks and rebinds the rows.
                                getProvider().save(ProfilesList.this);
                                mode.finish();
                            }
                        });

                    builder.create().show();
                    break;

                case R.id.duplicate:
                    final ArrayList<Integer> positions = new ArrayList<>();
                    visitChecks(new ChoiceMode.Visitor() {
                        @Override
                        public void onCheckedPosition(int position) {
                            positions.add(position);
                        }
                    });

                    // Duplication also runs from the highest checked position down.
                    // onPrepareActionMode shows this item only when exactly one row is checked.
                    Collections.sort(positions, Collections.reverseOrder());
                    for (int position : positions) {
                        Profile profile = getProvider().getProfile(getProfilePosition(position))
                                                       .clone(getString(R.string.copy));
                        // addProfile returns the index at which the copy landed, so the insert can
                        // be reported where the provider placed it.
                        int newPos = getProvider().addProfile(ProfilesList.this, profile);
                        // The index returned by addProfile is a profile index; the header row
                        // shifts it by one adapter position.
                        notifyItemInserted(showLastProfile() ? newPos + 1 : newPos);
                    }

                    getProvider().save(ProfilesList.this);
                    mode.finish();
                    break;

                default:
                    break;
            }

            // The title refresh uses activeMode, which updateActionMode skips when it is null.
            if (mode != null) {
                updateActionMode(activeMode);
            }

            return true;
        }

        /**
         * Sets the title to the plural-aware count of checked rows. Invalidating the mode makes
         * onPrepareActionMode re-evaluate the duplicate item for that count.
         */
        private void updateActionMode(ActionMode mode) {
            if (mode != null) {
                mode.setTitle(getResources().getQuantityString(R.plurals.profiles_selected,
                                                               getCheckedCount(),
                                                               getCheckedCount()));
                mode.invalidate();
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the user closes the bar and when code calls finish. The checks are
            // cleared, and unless a drag caused the close, every row is rebound to hide the
            // checkboxes.
            if (activeMode != null) {
                activeMode = null;
                clearChecks();

                if (!cancelFromDrag) {
                    notifyDataSetChanged();
                }
            }
        }

        public boolean isActionModeActive() {
            return activeMode != null;
        }

        /**
         * cancel action mode if it's active and refresh the visible rows.
         *
         * @param to position to keep
         */
        public void cancelActionMode(int movingPos, int to) {
            // Ends the mode during a drag. Only the visible rows are refreshed, skipping the drag
            // target so the view ItemTouchHelper holds is not rebound mid-drag. The idle callback
            // rebinds everything once the drag is released.
            if (activeMode != null) {
                cancelFromDrag = true;
                activeMode.finish();

                //keep the item which is being dragged...
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                for (int pos = first; pos <= last; pos++) {
                    if (pos != to) {
                        notifyItemChanged(pos);
                    }
                }
            }
        }
        @Override
        public int getItemViewType(int position) {
            // Row 0 is the header only while showLastProfile holds. Every other row, and row 0
            // without a header, is a profile.
            return (showLastProfile() && position == 0) ? HEADER : PROFILE;
        }

        private int getProfilePosition(int position) {
            // Subtracts one for the header. With the header shown, row 3 is profile index 2;
            // without it, row 3 is index 3. For the header row itself the result is -1.
            return (showLastProfile() ? position - 1 : position);
        }

        private boolean showLastProfile() {
            // Read from preferences on every call, so the header can appear or vanish between
            // calls. It needs show_last_profile (default true) and a non-empty stored uid.
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ProfilesList.this);

            return p.getBoolean("show_last_profile", true)
                   && !TextUtils.isEmpty(p.getString(
                "last_profile_uid",
                null));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (getItemViewType(position) == HEADER) {
                holder.bindModel(null);
            } else {
                // Profile rows bind the profile at the corrected index. The header receives null
                // and looks up its own profile.
                holder.bindModel(getProvider().getProfiles().get(getProfilePosition(position)));
            }
        }

        @Override
        public int getItemCount() {
            int size = getProvider().getProfiles().size();
            // One extra row for the header. For example, 4 profiles with the header shown give 5
            // rows, and 0 profiles with a stored uid give 1.
            return size + (showLastProfile() ? 1 : 0);
        }

        /**
         * Returns null for the header and for indices outside the list. That includes NO_POSITION
         * (-1) from a holder being removed, which maps to a negative index.
         */
        public Profile getItem(int position) {
            if (getItemViewType(position) == PROFILE) {
                position = getProfilePosition(position);
                if (position >= 0 && position < getProvider().getProfiles().size()) {
                    return getProvider().getProfiles().get(position);
                }
            }

            return null;
        }
    }
}
