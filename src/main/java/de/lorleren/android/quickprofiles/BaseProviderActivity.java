/*
 * Base activity that sets the app theme before the activity is created and lets subclasses reach
 * the application's shared profiles provider.
 */
package de.lorleren.android.quickprofiles;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import de.lorleren.android.quickprofiles.data.ProfilesProvider;
import de.lorleren.android.quickprofiles.util.ThemeHelper;

public class BaseProviderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate; subclasses override needsActionbar to
        // choose the variant without an action bar.
        ThemeHelper.setTheme(this, needsActionbar());
        super.onCreate(savedInstanceState);
    }

    public ProfilesProvider getProvider() {
        return ((QuickProfilesApplication)getApplication()).getProvider();
    }

    protected boolean needsActionbar() {
        return true;
    }
}
