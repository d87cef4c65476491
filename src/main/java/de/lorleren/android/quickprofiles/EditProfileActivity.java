/*
 * Lets the user build or change a profile: its title, an icon and a list of settings shown in a
 * RecyclerView. The profile comes from saved instance state, then from the launching intent's JSON
 * extra, and otherwise is created new. Picked icons and wallpapers are first written to temp
 * files, and only save() moves them into place. save() also copies the edits into the provider's
 * stored profile (or adds a new one) and then asks the provider to persist. Settings items open
 * activities and dialogs through ActivityActionsHandler, and their results come back through
 * onActivityResult. Leaving without saving compares JSON to decide whether to ask before
 * discarding.
 */
package de.lorleren.android.quickprofiles;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;

import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.HotspotSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;
import de.lorleren.android.quickprofiles.ui.AddSettingDialogFragment;
import de.lorleren.android.quickprofiles.ui.recyclerview.ChoiceCapableAdapter;
import de.lorleren.android.quickprofiles.ui.recyclerview.SingleChoiceMode;
import de.lorleren.android.quickprofiles.ui.viewholder.BluetoothSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.DisplayBrightnessSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.DisplayTimeoutSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.HotspotSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.RingerModeSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.RingtoneSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.SettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.VolumeSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.WallpaperSettingViewHolder;
import de.lorleren.android.quickprofiles.ui.viewholder.WifiSettingViewHolder;
import de.lorleren.android.quickprofiles.util.PackageChecker;
import de.lorleren.android.quickprofiles.util.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity used to edit and save a profile
 */
public class EditProfileActivity extends BaseProviderActivity implements AddSettingDialogFragment.AddSettingDialogListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the absolute paths of the pending icon
     * and wallpaper files.
     */
    private static final String ICI_TEMP_FILE = "tempFile";
    private static final String ICI_WP_TEMP_FILE = "WPtempFile";
    /**
     * Request code for icon picks; onActivityResult matches it to decode the picked image into
     * tempFile.
     */
    private static final int REQUEST_PICK_ICON = 412;
    /**
     * Request code for wallpaper picks; onActivityResult matches it to decode the picked image
     * into wpTempFile.
     */
    public static final int REQUEST_PICK_WALLPAPER = 413;

    /**
     * Profile we're editing
     */
    private Profile profile;

    /**
     * Our List adapter
     */
    private SettingsAdapter adapter;

    /**
     * Assigned by the generated ViewBinder when ButterKnife.bind runs, which is why these fields
     * are not private.
     */
    @Bind(R.id.profile_title) EditText profileTitle;
    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.emptyView) View emptyView;
    @Bind(R.id.fab) FloatingActionButton addButton;
    @Bind(R.id.icon) ImageView iconView;

    /**
     * Pending icon and wallpaper files. They stay null until an image is picked or a path is
     * restored from saved state, and save() renames them onto the profile's real files.
     */
    private File tempFile;
    private File wpTempFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);

        // Must follow setContentView so the views exist; the listeners and the adapter below all
        // use the bound fields.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileTitle.clearFocus();
                // The dialog gets the current profile. The setting the user chooses comes back
                // through onSettingSelected, which this activity implements as the dialog's
                // listener.
                AddSettingDialogFragment dlg = AddSettingDialogFragment.newInstance(profile);
                dlg.show(getSupportFragmentManager(), "addSetting");
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickIcon();
            }
        });

        // Saved state wins over the intent extra because it holds edits made before recreation.
        // Invalid JSON leaves profile null, so the code below creates a new profile.
        if (savedInstanceState != null && savedInstanceState.getString("profile_json") != null) {
            try {
                profile = new Profile(savedInstanceState.getString("profile_json"));
                // Restores the paths written by onSaveInstanceState so that picked but unsaved
                // images survive recreation.
                tempFile = new File(savedInstanceState.getString(ICI_TEMP_FILE),"");
                wpTempFile = new File(savedInstanceState.getString(ICI_WP_TEMP_FILE),"");
            }
            catch (Profile.InvalidJsonException ije) {}
        }
        else {
            String json = getIntent().getStringExtra("profile_json");
            if (json != null) {
                try {
                    profile = new Profile(json);
                }
                catch (Profile.InvalidJsonException ije) {}
            }
        }

        // No usable JSON was found, so a new profile is created and the title field gets focus for
        // a name.
        if (profile == null) {
            profile = new Profile();
            profileTitle.requestFocusFromTouch();
        }

        // The handler lets view holders start activities and show dialogs hosted by this activity,
        // so their results reach this activity's onActivityResult.
        adapter = new SettingsAdapter(new ActivityActionsHandler() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                EditProfileActivity.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void showDialog(AppCompatDialogFragment dialog, String tag) {
                dialog.show(EditProfileActivity.this.getSupportFragmentManager(), tag);
            }
        });
        // Every kind of change notification re-checks the empty view, because adds
        // (onSettingSelected), removals (deleteItem) and full refreshes all change or may change
        // the item count.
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

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Needed once at start-up, because the observer reacts only to later notifications.
        updateEmptyView();

        updateUI();
    }

    /**
     * Shows the placeholder only when the profile has no settings: a count of 0 gives VISIBLE, a
     * count of 3 gives GONE.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked icon is decoded at the platform's large notification icon size.
        if (requestCode == REQUEST_PICK_ICON && resultCode == RESULT_OK && data.getData() != null) {
            Resources res = getResources();
            // getDimension returns pixels as a float; the int cast truncates them.
            final int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            final int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

            // SimpleTarget gives Glide the width and height for the decode, and the bitmap arrives
            // in onResourceReady.
            Glide.with(this).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                        // Each pick makes a new file in the cache directory, prefixed with the
                        // profile uid. The bitmap is written as WEBP at quality 100, and
                        // updateIcon then shows it in preference to the stored icon.
                        tempFile = File.createTempFile(profile.uid, null, EditProfileActivity.this.getCacheDir());
                        tempFile.deleteOnExit();
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        resource.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                        fos.close();
                        updateIcon();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // drop the pending icon; the stored one is replaced only in save()
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    // With the temp file removed, updateIcon falls back to the stored icon or the
                    // placeholder.
                    updateIcon();
                }
            });
        }

        if (requestCode==REQUEST_PICK_WALLPAPER && resultCode==RESULT_OK && data.getData()!=null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The requested width is twice the display width, so a 1080×1920 display asks for a
            // 2160×1920 bitmap.
            width = width*2;

            Glide.with(this).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                        // The file returned for true is the pending location; save() later renames
                        // it onto the file returned for false.
                        wpTempFile = profile.getWallpaperFile(EditProfileActivity.this, true);
                        FileOutputStream fos = new FileOutputStream(wpTempFile);
                        resource.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                        fos.close();

                        // Rebinds every item so they reflect the new wallpaper file; the
                        // observer's onChanged also re-checks the empty view.
                        adapter.notifyDataSetChanged();
                    } catch(IOException ioe) {
                        Crashlytics.logException(ioe);
                    }
                }
            });
        }
        // Ringtone picker results are not matched against a constant; instead the request code is
        // compared with each RingtoneSetting's ringtoneType.
        if (resultCode==RESULT_OK && data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)) {
            // requestCode is the ringtone type
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // A null picked URI leaves the setting unchanged. Otherwise only the first
            // RingtoneSetting whose type equals the request code takes the new URI string.
            if (uri!=null) {
                for (Setting s : profile.settings) {
                    if ((s instanceof RingtoneSetting) && ((RingtoneSetting)s).ringtoneType==requestCode) {
                        ((RingtoneSetting)s).ringtoneUri = uri.toString();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Update profile icon
     */
    private void updateIcon() {
        File icon;
        // A pending temp icon takes precedence over the stored icon file, so an unsaved pick shows
        // right away.
        if (tempFile != null && tempFile.exists())
            icon = tempFile;
        else {
            icon = profile.getIconFile(this);
        }

        // The theme color filter is applied first, so the placeholder and error drawables are
        // tinted; onResourceReady removes the filter once the real image has loaded.
        ThemeHelper.setThemedImageViewColorFilter(iconView);

        if (icon.exists()) {
            // Memory and disk caching are both turned off, so each call reads the file's current
            // contents from its path.
            Glide.with(this).load(icon).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_phonelink_setup_black_24dp).error(R.drawable.ic_broken_image_black_24dp).into(
                new ImageViewTarget<GlideDrawable>(iconView) {
                    @Override
                    protected void setResource(GlideDrawable resource) {

                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The loaded icon is shown without the theme tint that the placeholder
                        // keeps.
                        super.onResourceReady(resource, glideAnimation);
                        // remove color filter
                        iconView.setColorFilter(null);
                    }
                }
            );
        }
        else {
            // No icon file exists, so the default drawable is shown with the color filter set
            // above.
            iconView.setImageResource(R.drawable.ic_phonelink_setup_black_24dp);
        }
    }

    /**
     * Pick icon for profile
     * Either from Phone or via Pro App
     */
    private void pickIcon() {

        // When isQPPinstalled reports false, only showProNagScreen runs and no picker opens.
        if (!PackageChecker.isQPPinstalled(this)) {
            PackageChecker.showProNagScreen(this);
        }
        else {
            // The dialog's item index selects the source: 0 is an activity in another package, and
            // 1 is the image gallery. Both report back with REQUEST_PICK_ICON.
            final CharSequence[] items = {getString(R.string.qpp), getString(R.string.pick_image)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.pick_icon));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            try {
                                Intent pickIntent = new Intent();
                                pickIntent.setAction(Intent.ACTION_PICK);
                                // This is an explicit component in another package; if it cannot
                                // be started, the catch below shows the nag screen instead.
                                pickIntent.setClassName("de.lorleren.android.quickprofilespro", "de.lorleren.android.quickprofilespro.PickActivity");
                                startActivityForResult(pickIntent, REQUEST_PICK_ICON);
                            } catch (ActivityNotFoundException e) {
                                PackageChecker.showProNagScreen(EditProfileActivity.this);
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_PICK_ICON);
                            break;
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    public void onSettingSelected(Setting setting) {
        // Adding a ring volume while a notification volume is present (or the reverse) is refused
        // when detectRingerAndNotificationTied reports the two are linked. For example, adding
        // STREAM_RING to a profile that holds STREAM_NOTIFICATION shows the warning and adds
        // nothing. The contains check relies on VolumeSetting's equals for a new instance.
        if (setting instanceof VolumeSetting && (((((VolumeSetting)setting).stream == AudioManager.STREAM_RING && profile.settings.contains(new VolumeSetting(AudioManager.STREAM_NOTIFICATION))) || (((VolumeSetting)setting).stream==AudioManager.STREAM_NOTIFICATION && profile.settings.contains(new VolumeSetting(AudioManager.STREAM_RING))))) && ProfileActivationService.detectRingerAndNotificationTied(this)) {
            // warn user
            new AlertDialog.Builder(this).setMessage(R.string.volumes_tied_messge).setPositiveButton(android.R.string.ok, null).show();
            return;
        }

        // Appends the setting, announces the insert at the last index (a list of 3 gets index 3),
        // then marks that item checked in single choice mode.
        profile.settings.add(setting);
        adapter.notifyItemInserted(profile.settings.size()-1);
        adapter.onChecked(profile.settings.size()-1, true);

        // From Android M on, writing system settings needs a user grant. The setting is already
        // added; the dialog only offers the system screen where the user can grant it, and older
        // versions are not asked.
        if (setting.needsWriteSystemSettingsPermission()) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    new AlertDialog.Builder(this).setMessage(R.string.needs_write_settings_permission)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    // A package: URI opens the write-settings screen for this
                                    // app's own package.
                                    intent.setData(Uri.parse("package:" + EditProfileActivity.this.getApplication().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Update UI
     */
    private void updateUI() {
        // Copies the profile's title into the field and reloads the icon; onCreate is its only
        // caller.
        profileTitle.setText(profile.title);
        updateIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item's ID is the string resource ID, which onOptionsItemSelected matches.
        menu.add(0, R.string.save, 0, R.string.save).setIcon(R.drawable.ic_done_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The up button goes through the same discard check as back instead of navigating
            // directly.
            case android.R.id.home:
                askForDiscard();
                break;
            case R.string.save:
                // Saves and then finishes unconditionally.
                save();
                finish();
                break;
            default:
                // Other items are passed to super; the two cases above report them as handled.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Back button pressed, ask whether changes should be discarded
     */
    @Override
    public void onBackPressed() {
        askForDiscard();
    }

    /**
     * Ask if current profile should be discarded
     */
    private void askForDiscard() {
        // A profile counts as unchanged only if its JSON, with the title as typed, equals the
        // stored profile's JSON and no picked icon or wallpaper file is pending.
        profile.title = profileTitle.getText().toString();
        // A profile the provider does not know is compared against an empty string.
        Profile existingProfile = getProvider().getProfile(profile.uid);
        String existingJson = (existingProfile!=null)?existingProfile.toJson():"";

        // nothing changed
        if (profile.toJson().equals(existingJson) && (tempFile==null || !tempFile.exists()) && (wpTempFile==null || !wpTempFile.exists())) {
            // Nothing changed, so the activity finishes without asking.
            finish();
        }
        else {
            // Asks the user
            new AlertDialog.Builder(this).setTitle(R.string.unsaved_changes).setMessage(R.string.discard_changes_msg).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.discard,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Discarding only finishes; onStop then deletes the pending temp files because
                    // isFinishing is true.
                    EditProfileActivity.this.finish();
                }
            }).create().show();
        }
    }

    /**
     * Saves the profile and its icon and wallpaper files via the provider
     */
    private void save() {
        // An empty title is replaced by the untitled string resource.
        profile.title = profileTitle.getText().toString();
        if (TextUtils.isEmpty(profile.title))
            profile.title = getString(R.string.untitled);

        // A stored profile is updated in place by loading the edited profile's JSON into it. A
        // parse failure is logged to Crashlytics and the stored profile keeps its old values. An
        // unknown profile is added to the provider instead.
        Profile existingProfile = getProvider().getProfile(profile.uid);
        if (existingProfile != null) {
            try {
                existingProfile.fromJson(profile.toJson());
            }
            catch(Profile.InvalidJsonException jsone) {
                Crashlytics.logException(jsone);
            }
        }
        else {
            getProvider().addProfile(this, profile);
        }

        // Moves the pending icon onto the profile's icon file. After the rename the temp path no
        // longer exists, so onStop has nothing to delete.
        if (tempFile != null && tempFile.exists()) {
            tempFile.renameTo(profile.getIconFile(this));
        }

        // Moves the pending wallpaper onto the profile's final wallpaper file in the same way.
        if (wpTempFile != null && wpTempFile.exists()) {
            wpTempFile.renameTo(profile.getWallpaperFile(this, false));
        }

        // Without a WallpaperSetting (matched by equals on a new instance), the profile's
        // wallpaper file is deleted so no image is kept for it.
        if (!profile.settings.contains(new WallpaperSetting())) {
            profile.getWallpaperFile(this, false).delete();
        }

        // Persists only after the profile data and its files are in place.
        getProvider().save(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Deletes only when finishing, so a stop for recreation keeps the files that
        // onSaveInstanceState lists for restore.
        if(isFinishing() && tempFile != null && tempFile.exists())
            tempFile.delete();

        if(isFinishing() && wpTempFile != null && wpTempFile.exists())
            wpTempFile.delete();
    }

    /**
     * Keep the edited profile and temp file paths across recreation
     * @param outState Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the whole in-progress profile, including unsaved settings, for onCreate to parse.
        outState.putString("profile_json", profile.toJson());

        // Paths are stored only for files that exist; onCreate reads them back under the same
        // keys.
        if (tempFile != null && tempFile.exists())
            outState.putString(ICI_TEMP_FILE, tempFile.getAbsolutePath());

        if (wpTempFile != null && wpTempFile.exists())
            outState.putString(ICI_WP_TEMP_FILE, wpTempFile.getAbsolutePath());
    }

    /**
     * Works directly on the enclosing activity's profile.settings, so the adapter and the profile
     * share one list; changes must be followed by the matching notify call.
     */
    public class SettingsAdapter extends ChoiceCapableAdapter<SettingViewHolder> {

        private ActivityActionsHandler actionsHandler;

        /**
         * Create a new single choice SettingsAdapter
         *
         * @param activityActionsHandler handler for activity actions of the items
         */
        public SettingsAdapter(ActivityActionsHandler activityActionsHandler) {
            // Needs recyclerView already bound, which onCreate ensures by calling ButterKnife.bind
            // before it builds the adapter.
            super(recyclerView, new SingleChoiceMode());
            actionsHandler = activityActionsHandler;
        }

        public ActivityActionsHandler getActionsHandler() {
            return actionsHandler;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every type shares the setting_item layout; viewType only chooses the holder class.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false);
            SettingViewHolder vh = null;
            switch (viewType) {
                case 0:
                    vh = new BluetoothSettingViewHolder(this, v);
                    break;
                case 1:
                    vh = new WifiSettingViewHolder(this, v);
                    break;
                case 2:
                    vh = new VolumeSettingViewHolder(this, v);
                    break;
                case 3:
                    vh = new HotspotSettingViewHolder(this, v);
                    break;
                case 4:
                    vh = new DisplayTimeoutSettingViewHolder(this, v);
                    break;
                case 5:
                    vh = new RingerModeSettingViewHolder(this, v);
                    break;
                case 6:
                    vh = new RingtoneSettingViewHolder(this, v);
                    break;
                case 7:
                    vh = new DisplayBrightnessSettingViewHolder(this, v);
                    break;
                case 8:
                    vh = new WallpaperSettingViewHolder(this, v);
                    break;
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // The numbers here must match the cases in onCreateViewHolder: a WifiSetting yields 1,
            // which creates a WifiSettingViewHolder.
            Setting item = getItem(position);
            if (item instanceof BluetoothSetting) return 0;
            else if (item instanceof WifiSetting) return 1;
            else if (item instanceof VolumeSetting) return 2;
            else if (item instanceof HotspotSetting) return 3;
            else if (item instanceof DisplayTimeoutSetting) return 4;
            else if (item instanceof RingerModeSetting) return 5;
            else if (item instanceof RingtoneSetting) return 6;
            else if (item instanceof DisplayBrightnessSetting) return 7;
            else if (item instanceof WallpaperSetting) return 8;

            // Any Setting subtype not listed above makes this throw.
            throw new RuntimeException("ViewType for item "+getItem(position).getClass().toString()+" not implemented");
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // The holder gets both the profile and the setting at this position.
            holder.bindModel(profile, profile.settings.get(position));
        }

        @Override
        public int getItemCount() {
            return profile.settings.size();
        }

        public Setting getItem(int adapterPosition) {
            return profile.settings.get(adapterPosition);
        }

        public void deleteItem(int adapterPosition) {
            // A holder without an adapter position is ignored.
            if (adapterPosition!=RecyclerView.NO_POSITION) {
                // Removing the setting shifts later items down by one. notifyItemRemoved lets the
                // observer re-check the empty view.
                profile.settings.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
            }
        }
    }

    /**
     * Allow the settings items to open other activities
     */
    public interface ActivityActionsHandler {
        /**
         * Start an activity for result
         * The result is delivered to this activity's onActivityResult
         * @param intent Intent
         * @param requestCode Request code
         */
        void startActivityForResult(Intent intent, int requestCode);
        /**
         * Shows the fragment on the activity's fragment manager under the given tag.
         */
        void showDialog(AppCompatDialogFragment dialogFragment, String tag);
    }
}
