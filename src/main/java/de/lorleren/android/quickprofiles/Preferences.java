/*
 * Preference screen whose two list preferences show their chosen entry as the summary. A single
 * listener serves both, and onCreate also calls it directly with the stored value so the summaries
 * are filled before the user changes anything. Leaving the screen calls BootReceiver.stick.
 */
package de.lorleren.android.quickprofiles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class Preferences extends SherlockPreferenceActivity {

	private Preference.OnPreferenceChangeListener listChange = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final String sNewValue = newValue.toString();
			final int index = ((ListPreference)preference).findIndexOfValue(sNewValue);

			((ListPreference)preference).setSummary(((ListPreference)preference).getEntries()[index]);
			((ListPreference)preference).setValue(sNewValue);
			// Returning false stops the framework from storing the value again; setValue above
			// already stores it and updates the list.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ListPreference lstPref;

		lstPref = (ListPreference)findPreference("notification");
		lstPref.setOnPreferenceChangeListener(listChange);
		// When nothing is stored yet, "-1" is used for notification and "0" for sort_order.
		listChange.onPreferenceChange(lstPref, prefs.getString(lstPref.getKey(), "-1"));

		lstPref = (ListPreference)findPreference("sort_order");
		lstPref.setOnPreferenceChangeListener(listChange);
		listChange.onPreferenceChange(lstPref, prefs.getString(lstPref.getKey(), Integer.toString(0)));
	}

	@Override
	protected void onPause() {
		BootReceiver.stick(this);
		super.onPause();
	}
}
