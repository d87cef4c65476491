/*
 * Shows one profile's wallpaper setting as a list row with a pick button and a preview image.
 * bindModel loads the preview from the profile's stored wallpaper file. A click sends an
 * image-pick intent through the adapter's actions handler. The picked image comes back to the
 * handler under EditProfileActivity.REQUEST_PICK_WALLPAPER.
 */
package de.lorleren.android.quickprofiles.ui.viewholder;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.lorleren.android.quickprofiles.EditProfileActivity;
import de.lorleren.android.quickprofiles.R;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;

import java.io.File;

public class WallpaperSettingViewHolder extends SettingViewHolder<WallpaperSetting> implements View.OnClickListener {
    @Override
    public int getDetailLayoutResource() {
        return R.layout.detail_wallpaper;
    }

    Button button;
    ImageView preview;

    public WallpaperSettingViewHolder(EditProfileActivity.SettingsAdapter adapter, View itemView) {
        super(adapter, itemView);

        button = (Button) itemView.findViewById(R.id.button);
        // The label is set here once rather than in bindModel, so it stays the same for every
        // profile this holder is rebound to.
        button.setText(R.string.pick_wallpaper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(v);
            }
        });

        preview = (ImageView) itemView.findViewById(R.id.wallpaper_preview);
    }

    @Override
    protected String getDescription() {
        // The row shows the preview image instead of a text summary, so the description stays
        // empty.
        return "";
    }

    @Override
    public void bindModel(Profile profile, WallpaperSetting setting) {
        super.bindModel(profile, setting);

        // The file asked for with true is preferred, and the false variant is only a fallback when
        // it is null or not on disk.
        File imgFile = profile.getWallpaperFile(preview.getContext(), true);

        if (imgFile == null || !imgFile.exists()) {
            imgFile = profile.getWallpaperFile(preview.getContext(), false);
        }

        // Glide decodes the file off the main thread. When neither file exists, the broken-image
        // icon replaces any preview left from an earlier binding of this recycled holder.
        if (imgFile != null && imgFile.exists()) {
            Glide.with(preview.getContext()).load(imgFile).into(preview);
        } else {
            preview.setImageResource(R.drawable.ic_broken_image_black_24dp);
        }
    }

    public void onButtonClicked(View button) {
        // ACTION_PICK on the external images collection lets the user choose from the device's
        // images, and setType narrows the pick to image MIME types.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // REQUEST_PICK_WALLPAPER comes back with the picked image; with no actions handler set,
        // the click does nothing.
        if (adapter.getActionsHandler() != null)
            adapter.getActionsHandler().startActivityForResult(intent, EditProfileActivity.REQUEST_PICK_WALLPAPER);
    }
}
