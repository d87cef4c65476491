package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Preference that shows a picked image beside its title and stores the image's uri as a string.
 */
public class ImagePreference extends Preference {
    private Uri imageUri;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows and stores the image; null removes both.
     */
    public void setImageUri(Uri uri) {
        imageUri = uri;
        persistString(uri != null ? uri.toString() : null);
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            if (imageUri != null) {
                int size = ImageUtils.dip2px(getContext(), 48);
                ImageView image = new ImageView(getContext());
                image.setImageURI(imageUri);
                frame.addView(image, size, size);
                frame.setVisibility(View.VISIBLE);
            }
        }
    }
}
