/*
 * Applies a light or dark theme to activities, bottom sheets and icons, based on the "theme"
 * string in default shared preferences.
 */
package de.lorleren.android.quickprofiles.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import de.lorleren.android.quickprofiles.R;

public class ThemeHelper {
    public static void setTheme(Activity activity, boolean needsActionbar) {
        // This must run before the activity inflates its views, since the theme only affects views
        // created after it is set.
        if (isDarkTheme(activity)) {
            if (needsActionbar)
                activity.setTheme(R.style.AppThemeDark);
            else
                activity.setTheme(R.style.AppThemeDark_NoActionBar);
        } else {
            if (needsActionbar)
                activity.setTheme(R.style.AppTheme);
            else
                activity.setTheme(R.style.AppTheme_NoActionBar);
        }
    }

    public static void setTheme(BottomSheetDialogFragment fragment) {
        if (isDarkTheme(fragment.getContext()))
            fragment.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDark);
        else
            fragment.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheet);
    }

    public static boolean isDarkTheme(Context context) {
        // Only the value "1" selects dark. A missing key defaults to "0", and any other value also
        // gives the light theme.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("theme", "0").equals("1");
    }

    public static void setThemedImageViewColorFilter(ImageView imageView) {
        // In the dark theme, icons are tinted white. Otherwise the filter is cleared, so a
        // recycled view loses any tint left from before.
        if ( ThemeHelper.isDarkTheme(imageView.getContext()))
            imageView.setColorFilter(
                    ContextCompat.getColor(imageView.getContext(), android.R.color.white));
        else
            imageView.setColorFilter(null);
    }
}
