package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The profile icon: an image preference whose image comes from the pro app's icon picker.
 */
public class IconPreference extends ImagePreference {
    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
