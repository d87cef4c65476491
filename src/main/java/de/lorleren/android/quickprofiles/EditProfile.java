/*
 * A preference screen for editing one profile. It loads the profile XML, reads each stored value
 * from the default shared preferences, and passes it through a listener that writes a readable
 * summary. Every listener defined here returns false, so the framework does not apply the new
 * value itself. The list and text listeners set the value on the preference directly; the volume,
 * brightness and image listeners only update the summary or the image. The icon and wallpaper
 * entries start pick activities, and onActivityResult puts the chosen image URI on the matching
 * preference.
 */
package de.lorleren.android.quickprofiles;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.UnknownFormatConversionException;

public class EditProfile extends SherlockPreferenceActivity {

    ListPreference mRingerMode;
    ListPreference mRingerVolume;
    ListPreference mMediaVolume;
    ListPreference mAlarmVolume;
    ListPreference mNotificationVolume;
    ListPreference mSystemVolume;
    ListPreference mCallVolume;
    ListPreference mWifiState;
    ListPreference mBtState;
    ListPreference mAirplaneMode;
    ListPreference mScreenTimeout;
    ListPreference mScreenBrightness;
    ImagePreference mWallpaper;
    CheckBoxPreference mChangeWallpaper;
    IconPreference mIcon;

    EditTextPreference mProfile;

    /**
     * Used for the stream maximums in volume summaries and for detecting tied ring and
     * notification streams.
     */
    AudioManager mAudioManager;

    /**
     * Request codes that onActivityResult uses to tell the wallpaper pick from the icon pick.
     */
    private static final int PICK_WALLPAPER = 4711;
    private static final int PICK_ICON = 4712;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        addPreferencesFromResource(R.xml.profile);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The result is set to OK before anything else, so leaving this screen by any route
        // reports OK to the caller.
        setResult(RESULT_OK);
    	
        // Each call below passes the stored string, or a default, through the same listener the
        // preference uses. This fills in the summary before the user changes anything.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        mProfile = (EditTextPreference) findPreference("profile_name");
        mProfile.setOnPreferenceChangeListener(textChange);
        // setText inside textChange persists the value, so an absent name is written back as
        // "<untitled>".
        textChange.onPreferenceChange(mProfile, prefs.getString(mProfile.getKey(), "<untitled>"));

        mIcon = (IconPreference) findPreference("icon");
        imageChange.onPreferenceChange(mIcon, prefs.getString(mIcon.getKey(), null));
        mIcon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Targets an explicit activity in a separate package. If it is not installed,
                // ActivityNotFoundException opens a dialog offering a market search for that
                // package.
                try {
                    Intent pickIntent = new Intent();
                    pickIntent.setAction(Intent.ACTION_PICK);
                    pickIntent.setClassName("de.lorleren.android.quickprofilespro",
                            "de.lorleren.android.quickprofilespro.PickActivity");

                    startActivityForResult(pickIntent, PICK_ICON);

                } catch (ActivityNotFoundException ex) {
                    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(EditProfile.this);
                    downloadDialog.setTitle(R.string.missing_qpp_title);
                    downloadDialog.setMessage(R.string.missing_qpp_message);
                    downloadDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse("market://search?q=pname:de.lorleren.android.quickprofilespro");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    downloadDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    downloadDialog.show();
                }
                return true;
            }
        });


        mRingerMode = (ListPreference) findPreference("ringer_mode");
        mRingerMode.setOnPreferenceChangeListener(listChange);
        // listChange indexes the entries by the position of the value, so each list's values must
        // include "-1" and every value that can be stored.
        listChange.onPreferenceChange(mRingerMode, prefs.getString(mRingerMode.getKey(), "-1"));

        VolumePreference ringerVolume = (VolumePreference) findPreference("ringer_volume");
        ringerVolume.setStreamType(AudioManager.STREAM_RING);
        ringerVolume.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(ringerVolume, prefs.getString(ringerVolume.getKey(), "-1"));

        VolumePreference notificationVolume = (VolumePreference) findPreference("notification_volume");

        // When the ring and notification streams are tied, the notification entry is removed and
        // the ring entry is retitled. The notification entry then gets no listener or summary.
        if (ProfileActivationService.detectRingerAndNotificationTied(mAudioManager)) {
            PreferenceCategory volumes = (PreferenceCategory) findPreference("category_volume");
            volumes.removePreference(notificationVolume);

            Preference ringerAndNotificationVolume = findPreference("ringer_volume");
            ringerAndNotificationVolume.setTitle(R.string.ringer_and_notification_volume);
        } else {
            notificationVolume.setStreamType(AudioManager.STREAM_NOTIFICATION);
            notificationVolume.setOnPreferenceChangeListener(volumeChange);
            volumeChange.onPreferenceChange(notificationVolume, prefs.getString(
                    notificationVolume.getKey(), "-1"));
        }

        VolumePreference mediaVolume = (VolumePreference) findPreference("media_volume");
        mediaVolume.setStreamType(AudioManager.STREAM_MUSIC);
        mediaVolume.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(mediaVolume, prefs.getString(mediaVolume.getKey(), "-1"));

        VolumePreference alarmVolume = (VolumePreference) findPreference("alarm_volume");
        alarmVolume.setStreamType(AudioManager.STREAM_ALARM);
        alarmVolume.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(alarmVolume, prefs.getString(alarmVolume.getKey(), "-1"));

        VolumePreference systemVolume = (VolumePreference) findPreference("system_volume");
        systemVolume.setStreamType(AudioManager.STREAM_SYSTEM);
        systemVolume.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(systemVolume, prefs.getString(systemVolume.getKey(), "-1"));

        VolumePreference callVolume = (VolumePreference) findPreference("call_volume");
        callVolume.setStreamType(AudioManager.STREAM_VOICE_CALL);
        callVolume.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(callVolume, prefs.getString(callVolume.getKey(), "-1"));

        mWifiState = (ListPreference) findPreference("wifi_state");
        mWifiState.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(mWifiState, prefs.getString(mWifiState.getKey(), "-1"));

        mBtState = (ListPreference) findPreference("bt_state");
        mBtState.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(mBtState, prefs.getString(mBtState.getKey(), "-1"));

        mAirplaneMode = (ListPreference) findPreference("airplane_mode");
        mAirplaneMode.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(mAirplaneMode, prefs.getString(mAirplaneMode.getKey(), "-1"));
        
        mScreenTimeout = (ListPreference) findPreference("screen_timeout");
        mScreenTimeout.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(mScreenTimeout, prefs.getString(mScreenTimeout.getKey(), "-1"));
        
        // Brightness reuses volumeChange. It is not a VolumePreference, so a numeric value gets a
        // percent summary ("70" becomes "70 %"), while -1 and -2 show the no-change and automatic
        // texts.
        BrightnessPreference bright = (BrightnessPreference) findPreference("screen_brightness");
        bright.setOnPreferenceChangeListener(volumeChange);
        volumeChange.onPreferenceChange(bright, prefs.getString(bright.getKey(), "-1"));
        
        mWallpaper = (ImagePreference) findPreference("wallpaper");
        mChangeWallpaper = (CheckBoxPreference) findPreference("change_wallpaper");
        // The checkbox is cleared first. imageChange then checks it again if a stored wallpaper
        // URI exists and the wallpaper preference has a dependency.
        mChangeWallpaper.setChecked(false);
        imageChange.onPreferenceChange(mWallpaper, prefs.getString(mWallpaper.getKey(), null));
        mWallpaper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent pickIntent = new Intent();
                pickIntent.setAction(Intent.ACTION_PICK);
                pickIntent.addCategory(Intent.CATEGORY_DEFAULT);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, PICK_WALLPAPER);
                return true;
            }
        });
        
        // Unchecking clears the wallpaper image. Returning true lets the checkbox keep its new
        // state.
        mChangeWallpaper.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (Boolean.FALSE.equals(newValue)) {
					mWallpaper.setImageUri(null);
				}
				return true;
			}
		});
    }

	/**
	 * Maximum volume index of the stream, shown as the denominator in volume summaries.
	 */
	private int getStreamMax(int type) {
        return mAudioManager.getStreamMaxVolume(type);
    }

    /**
     * A non-empty value is parsed as a URI and set as the image; null or empty leaves the image
     * untouched. For a preference with a dependency, it also sets the wallpaper checkbox to match
     * whether a value exists.
     */
    private Preference.OnPreferenceChangeListener imageChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue != null && newValue.toString().length() > 0) {
                	if (null != preference.getDependency()) {
                		mChangeWallpaper.setChecked(true);
                	}
                    String val = newValue.toString();
                    Uri uri = Uri.parse(val);
                    ((ImagePreference) preference).setImageUri(uri);
                } else {
                	if (null != preference.getDependency()) {
                		mChangeWallpaper.setChecked(false);
                	}
                }
            return false;
        }
    };

    /**
     * Finds the entry label for the value, sets the value (which persists it) and shows the label
     * as the summary. A value missing from the list gives index -1, and the array access then
     * throws.
     */
    private Preference.OnPreferenceChangeListener listChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String value = newValue.toString();
            int index = ((ListPreference) preference).findIndexOfValue(value);
            ((ListPreference) preference).setValue(value);
            String summary = (String) ((ListPreference) preference).getEntries()[index];

            ((ListPreference) preference).setSummary(summary);

            // getSummary may pass the summary through String.format, where a lone % can throw
            // UnknownFormatConversionException. Doubling every % turns it into a literal, so "50%"
            // becomes "50%%".
            try {
                ((ListPreference) preference).getSummary();
            } catch (UnknownFormatConversionException e) {
                summary = summary.replace("%", "%%");
                ((ListPreference) preference).setSummary(summary);
            }
            return false;
        }
    };

    /**
     * Builds the summary from the stored string. For example, "7" on a stream whose maximum is 15
     * shows "7 / 15".
     */
    private Preference.OnPreferenceChangeListener volumeChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String value = newValue.toString();
            String summary;
            if ("-1".equals(value)) {
                summary = getText(R.string.array_no_change).toString();
            } else if ("-2".equals(value)) {
                summary = getText(R.string.array_automatic).toString();
            }
            else if (preference instanceof VolumePreference) {
                summary = value + " / " + getStreamMax(((VolumePreference) preference).getStreamType());
            }
            else {
            	summary = value + " %";
            }
            preference.setSummary(summary);

            // Same % escaping as in listChange: if reading the summary back fails, every % is
            // doubled and the summary is set again.
            try {
                preference.getSummary();
            } catch (UnknownFormatConversionException e) {
                summary = summary.replace("%", "%%");
                preference.setSummary(summary);
            }
            return false;
        }
    };

    /**
     * Uses the new text as both the summary and the stored text; setText persists it.
     */
    private Preference.OnPreferenceChangeListener textChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String summary = newValue.toString();
            ((EditTextPreference) preference).setSummary(summary);
            ((EditTextPreference) preference).setText(summary);
            return false;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results, or results without data, go to the superclass unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == PICK_WALLPAPER) {
        	// Only JPEG and PNG are accepted as wallpaper. Any other type shows a toast and leaves
        	// the current image in place.
        	String mimeType = ImageUtils.getImageMimeType(this, data.getData());
        	if ("image/jpeg".equals(mimeType) || "image/png".equals(mimeType)) {
        		mWallpaper.setImageUri(data.getData());
        	} else {
                Toast.makeText(EditProfile.this,
                        R.string.wrong_image_type, Toast.LENGTH_LONG).show();
        	}
        }
        if (requestCode == PICK_ICON) {
            // The icon is set from the returned URI without checking its type.
            mIcon.setImageUri(data.getData());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
