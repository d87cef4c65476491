/*
 * Shows the app's preferences screen and saves the profile provider whenever the screen is paused.
 * onCreate adds a SettingsFragment only when none is attached yet, so a recreated activity keeps
 * its restored fragment. The fragment sends three list preferences through one listener. That
 * listener stores the value itself and sets the summary to the chosen entry; for the theme, it
 * also tells the user a restart is needed when the choice differs from the theme read when the
 * fragment was created.
 */
package de.lorleren.android.quickprofiles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import de.lorleren.android.quickprofiles.util.ThemeHelper;

public class SettingsActivity extends BaseProviderActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings);
        // After recreation the framework restores the fragment itself, so adding another one here
        // would stack a second copy.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, so changes are saved whether the user leaves through Back, Up
        // or another app.
        BootReceiver.stick(this);
        ((QuickProfilesApplication)getApplication()).getProvider().save(this);
    }

    public static class SettingsFragment extends PreferenceFragment
    {
        /**
         * Returning false stops the framework from storing newValue, so the listener stores it
         * through setValue after setting the summary. newValue must be one of the entry values,
         * otherwise findIndexOfValue gives -1 and the entries lookup fails.
         */
        private Preference.OnPreferenceChangeListener listChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                int index = ((ListPreference)preference).findIndexOfValue(value);
                ((ListPreference) preference).setSummary(((ListPreference) preference).getEntries()[index]);
                ((ListPreference) preference).setValue(value);
                // darkTheme holds the theme from fragment creation rather than the previous
                // choice, so switching away and back again shows no dialog.
                if ("theme".equals(preference.getKey()) && darkTheme != ThemeHelper.isDarkTheme(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.restart_to_take_effect)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                return false;
            }
        };

        private boolean darkTheme;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read before the listener is first called below, so every comparison is against the
            // theme in effect when the screen opened.
            darkTheme = ThemeHelper.isDarkTheme(getActivity());

            addPreferencesFromResource(R.xml.preferences);

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            ListPreference lp = (ListPreference) findPreference("notification");
            lp.setOnPreferenceChangeListener(listChange);
            // Calling the listener by hand with the stored value, or "-1" if none is stored, fills
            // in the summary at start and writes that value back through setValue.
            listChange.onPreferenceChange(lp, p.getString(lp.getKey(), "-1"));

            lp = (ListPreference) findPreference("theme");
            lp.setOnPreferenceChangeListener(listChange);
            listChange.onPreferenceChange(lp, p.getString(lp.getKey(), "0"));

            lp = (ListPreference) findPreference("sort_order");
            lp.setOnPreferenceChangeListener(listChange);
            listChange.onPreferenceChange(lp, p.getString(lp.getKey(), "0"));
        }
    }
}
