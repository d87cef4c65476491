/*
 * Applies a stored profile's settings to the device from an IntentService worker thread.
 * startActivateProfile sends the profile uid, and onHandleIntent looks the profile up through the
 * application's provider and hands it to activateProfile. That method walks the profile's
 * settings: ringtone, brightness, timeout, wifi, bluetooth, hotspot and wallpaper changes are
 * applied at once, while volumes and ringer mode are gathered and applied together by
 * applyRingtoneVolumes. Afterwards it reports the activation as a toast or notification,
 * broadcasts the change to a second package, stores the last profile uid and saves the activation
 * time. Toasts and delayed notification cancels go through mHandler so they run on the main
 * thread.
 */
package de.lorleren.android.quickprofiles;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.lorleren.android.quickprofiles.compat.Bluetooth;
import de.lorleren.android.quickprofiles.data.BluetoothSetting;
import de.lorleren.android.quickprofiles.data.DisplayBrightnessSetting;
import de.lorleren.android.quickprofiles.data.DisplayTimeoutSetting;
import de.lorleren.android.quickprofiles.data.HotspotSetting;
import de.lorleren.android.quickprofiles.data.OnOffToggleSetting;
import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.RingerModeSetting;
import de.lorleren.android.quickprofiles.data.RingtoneSetting;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.data.VolumeSetting;
import de.lorleren.android.quickprofiles.data.WallpaperSetting;
import de.lorleren.android.quickprofiles.data.WifiSetting;
import de.lorleren.android.quickprofiles.util.PackageChecker;
import de.lorleren.android.quickprofiles.util.VolumeLocker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;

public class ProfileActivationService extends IntentService {

	/**
	 * Action of the intent built by startActivateProfile.
	 */
	public static final String ACTION_ACTIVATE_PROFILE = "activate_profile";
	/**
	 * Package and receiver class of the profile_changed broadcast; the package is also granted
	 * read access to the profile icon URI.
	 */
	public static final String QPP_PACKAGE = "de.lorleren.android.quickprofilespro";
	public static final String QPP_CLASS = "de.lorleren.android.quickprofilespro.ProfileChangeReceiver";


	private WifiManager mWifiManager;
	private AudioManager mAudioManager;
	/**
	 * Created while the service is constructed, which happens on the main thread, so Runnables
	 * posted from the worker thread in onHandleIntent run on the main looper, which Toasts need.
	 */
	private Handler mHandler = new Handler();
	
	private Context mContext;
	/**
	 * Hidden WifiManager methods resolved by reflection in onCreate. The three lookups share one
	 * try, so if an earlier lookup fails the later fields stay null too.
	 */
	private Method wifiControlMethod;
	private Method isWifiApEnabledMethod;
	private Method wifiApConfigurationMethod;


	/**
	 * Puts the uid under "profile_uid", the key onHandleIntent reads back.
	 */
	public static void startActivateProfile(Context context, String profileUid) {
		Intent i = new Intent(ACTION_ACTIVATE_PROFILE);
		i.setClass(context, ProfileActivationService.class);
		i.putExtra("profile_uid", profileUid);
		context.startService(i);
	}
	
	public ProfileActivationService() {
		super("QuickProfiles");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		try {
			// getDeclaredMethod only searches methods declared on the runtime class itself, while
			// getMethod also finds public inherited ones.
			isWifiApEnabledMethod = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			wifiControlMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			wifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent i) {
		String profileUid = i.getStringExtra("profile_uid");
		if (profileUid != null) {
			Profile p = ((QuickProfilesApplication)getApplication()).getProvider().getProfile(profileUid);
			if (p != null) {
				activateProfile(p);
				sleep(2000);
			}
		}
	}

	/**
	 * Interruption is swallowed, so the pause may end early without notice.
	 */
	private void sleep(long mSec) {
		try {
			Thread.sleep(mSec);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Returns false only when the setting declares it needs write-system-settings access, the
	 * device runs API 23 or later, and canWrite reports that access is not granted. Below API 23
	 * it always returns true.
	 */
	private boolean checkWriteSettingsPermission(Setting setting) {
		if (setting.needsWriteSystemSettingsPermission() &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) return false;
		}
		return true;
	}
	
	private void activateProfile(Profile p) {
	    
	    // The VolumeLocker broadcast is sent and the 200 ms pause elapses before any setting below
	    // is applied, so the broadcast goes out ahead of every change this method makes.
	    Intent volumeLockerNotify = VolumeLocker.getVolumeLockerNotifyIntent();
	    sendBroadcast(volumeLockerNotify, null);
	    sleep(200);

	    Log.i("QuickProfiles", "Activating profile: " + p.title);
		// -1 marks a value this profile does not set, and applyRingtoneVolumes skips it. If a
		// profile holds several VolumeSettings for one stream, the last one in the list wins.
		// Streams outside the six cases are ignored.
		int ring_volume = -1;
		int notification_volume = -1;
		int alarm_volume = -1;
		int music_volume = -1;
		int system_volume = -1;
		int voicecall_volume = -1;
		int ring_mode = -1;
		boolean mWriteSettingsPermissionRequired = false;

		for (final Setting s : p.settings) {
		    // A setting that lacks the needed permission is skipped, but the loop goes on with the
		    // rest. The flag triggers the permission notification after the loop.
		    if (!checkWriteSettingsPermission(s)) {
		    	mWriteSettingsPermissionRequired = true;
		    	continue;
		    }


			if (s instanceof RingerModeSetting) ring_mode = ((RingerModeSetting)s).value;
			if (s instanceof VolumeSetting) {
				switch (((VolumeSetting)s).stream) {
					case AudioManager.STREAM_VOICE_CALL:
						voicecall_volume = ((VolumeSetting)s).value;
						break;
					case AudioManager.STREAM_SYSTEM:
						system_volume = ((VolumeSetting)s).value;
						break;
					case AudioManager.STREAM_RING:
						ring_volume = ((VolumeSetting)s).value;
						break;
					case AudioManager.STREAM_MUSIC:
						music_volume = ((VolumeSetting)s).value;
						break;
					case AudioManager.STREAM_ALARM:
						alarm_volume = ((VolumeSetting)s).value;
						break;
					case AudioManager.STREAM_NOTIFICATION:
						notification_volume = ((VolumeSetting)s).value;
						break;
				}
			}
			if (s instanceof RingtoneSetting) {
			    
				// Ringtone types other than TYPE_RINGTONE and TYPE_NOTIFICATION are ignored.
				if (((RingtoneSetting)s).ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				    setRingtone(((RingtoneSetting)s).ringtoneUri); 
				}
				if (((RingtoneSetting)s).ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
				    setNotificationSound(((RingtoneSetting)s).ringtoneUri);
				}
			}

			if (s instanceof DisplayBrightnessSetting) {
				setBrightness(((DisplayBrightnessSetting)s).value);
			}
			// The value is an index into the screen_timeout_values array, and -1 leaves the
			// timeout unchanged. For example, value 2 picks the third entry, which is parsed as
			// milliseconds. An entry that is not a number is logged and skipped.
			if ((s instanceof DisplayTimeoutSetting) && (((DisplayTimeoutSetting)s).value != -1)) {
				String values[] = getResources().getStringArray(R.array.screen_timeout_values);
				String strVal = values[((DisplayTimeoutSetting)s).value];
				try {
					int millis = Integer.parseInt(strVal);
					setScreenTimeout(millis);
				} catch (NumberFormatException e) {
					Crashlytics.logException(e);
				}

			}
			
			
			if (s instanceof WifiSetting) {
				try {
					// TOGGLE flips the current state; any value but ON or TOGGLE means off. The
					// same scheme applies to bluetooth and hotspot.
					setWifiMode(((WifiSetting) s).value == OnOffToggleSetting.ON, ((WifiSetting) s).value == OnOffToggleSetting.TOGGLE);
				} catch (Exception e) {
					// Each device toggle catches its own failure, so one failing toggle does not
					// stop the remaining settings. The toast is posted to the main thread.
					Crashlytics.logException(e);
					mHandler.post(new DisplayToast("Could not change wifi", Toast.LENGTH_SHORT));
				}
			}
	
			 if (s instanceof BluetoothSetting) {
					try {
						setBluetooth(((BluetoothSetting) s).value == OnOffToggleSetting.ON, ((BluetoothSetting) s).value == OnOffToggleSetting.TOGGLE);
					} catch (Exception e) {
						Crashlytics.logException(e);
						mHandler.post(new DisplayToast("Could not change bluetooth", Toast.LENGTH_SHORT));
					}
			}
			
			if (s instanceof HotspotSetting) {
				try {
					setWifiApMode(((HotspotSetting) s).value == OnOffToggleSetting.ON, ((HotspotSetting) s).value == OnOffToggleSetting.TOGGLE);
				} catch (Exception e) {
					// A hotspot failure only shows a toast and is not sent to Crashlytics.
					mHandler.post(new DisplayToast(getString(R.string.hotspot_not_possible), Toast.LENGTH_SHORT));	
				}
			}
			
			if (s instanceof WallpaperSetting) {
				try {
					// The wallpaper image comes from the profile's file, not from the setting
					// object.
					setWallpaper(p);
				} catch (Exception e) {
					Crashlytics.logException(e);
					mHandler.post(new DisplayToast("Could not change wallpaper", Toast.LENGTH_SHORT));
				}
			}
		}

		// Volumes and ringer mode are applied after the loop, in one fixed order, whatever their
		// order in the profile.
		applyRingtoneVolumes(ring_volume, notification_volume, alarm_volume,
				music_volume, system_volume, voicecall_volume, ring_mode);
		
		

		final NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification opens the system write-settings screen for this package, using request
		// code 100 and the notification ID R.string.array_notify_no_notify.
		if (mWriteSettingsPermissionRequired) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_phonelink_setup_black_24dp)
					.setLargeIcon(icon)
					.setContentTitle(getString(R.string.permission_required))
					.setContentText(getString(R.string.permission_required_msg))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.needs_write_settings_permission)))
					.setAutoCancel(true).setLocalOnly(true);
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
			PendingIntent pi = PendingIntent.getActivity(this, 100, intent, 0);
			builder.setContentIntent(pi);
			mgr.notify(R.string.array_notify_no_notify, builder.build());
		}


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "notification" preference: "0" shows a toast, "1" posts a notification, and "-1" or any
		// other value shows nothing. With "autoclear" (default true) the notification is cancelled
		// after 10 seconds.
		String notify = prefs.getString("notification", "-1");
        final boolean clear = prefs.getBoolean("autoclear", true);
		if (!"-1".equals(notify))
		{
			if ("0".equals(notify)) {
				mHandler.post(new DisplayToast(String.format(getString(R.string.profile_activated), p.title), Toast.LENGTH_SHORT));
			}
			else if ("1".equals(notify))
			{
                Bitmap icon = null;
				// The profile's own icon is used only when PackageChecker reports the pro package
				// installed. If the file is missing or fails to decode, the app icon is used
				// instead.
				if (PackageChecker.isQPPinstalled(this))
				{
					File f = p.getIconFile(this);
					if (f != null && f.exists())
						try
						{
							icon = BitmapFactory.decodeFile(f.getAbsolutePath());
						}
						catch (Exception e)
						{
							Crashlytics.logException(e);
						}
				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_phonelink_setup_black_24dp)
							.setContentTitle(String.format(getString(R.string.profile_activated), p.title))
							.setContentText(String.format(getString(R.string.profile_activated_long), p.title))
							.setAutoCancel(true).setLocalOnly(true);
                if (icon == null)
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                builder.setLargeIcon(icon);
                Intent intent = new Intent(this, ProfilesList.class);
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
                builder.setContentIntent(pi);
                // R.string.app_name serves as the notification ID, so each activation replaces the
                // previous notification. The delayed cancel removes whatever notification holds
                // that ID when it fires.
                mgr.notify(R.string.app_name, builder.build());
                if (clear) mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mgr.cancel(R.string.app_name);
						}
					}, 10000);
			}
		}

        // Explicit broadcast to the pro package's receiver, carrying the profile title. If an icon
        // file exists it is shared through FileProvider under this app's authority, with read
        // access granted both by grantUriPermission and by the intent flag.
        Intent changedIntent = new Intent();
        changedIntent.setAction("de.lorleren.android.quickprofiles.profile_changed");
        changedIntent.setClassName(QPP_PACKAGE, QPP_CLASS);
        changedIntent.putExtra(Intent.EXTRA_TITLE, p.title);
        File f = p.getIconFile(this);
        if (f != null && f.exists()) {
            Uri uri = FileProvider.getUriForFile(this, "de.lorleren.android.quickprofiles", f);
            grantUriPermission(QPP_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            changedIntent.setData(uri);
            changedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        SharedPreferences.Editor ed;
        // The preference commit, BootReceiver.stick and the broadcast share one try that swallows
        // every exception. A failure at any step skips the steps after it.
        try
        {
            ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
            ed.putString("last_profile_uid", p.uid);
            ed.commit();
            BootReceiver.stick(this);
            sendBroadcast(changedIntent);

        } catch (Exception e) {}

        // This runs outside the try, so the activation time is stored and the provider saved even
        // if the broadcast failed.
        p.last_activated = System.currentTimeMillis();
        ((QuickProfilesApplication)getApplication()).getProvider().save(this);
	}

	/**
	 * Applies the volumes in this order: ring, music, notification, alarm, system, voice call.
	 * Ringer mode comes after all of them, and each -1 is skipped. Notification volume is set only
	 * when the probe finds it is not tied to the ring volume. In that case
	 * notifications_use_ring_volume is first written as 0, ignoring any failure. When the two are
	 * tied, the notification level follows the ring volume set above.
	 */
	private void applyRingtoneVolumes(int ring_volume, int notification_volume, int alarm_volume, int music_volume, int system_volume, int voicecall_volume, int ring_mode) {
		if (ring_volume != -1) {
			setVolume(AudioManager.STREAM_RING, ring_volume);
		}
		if (music_volume != -1) {
			setVolume(AudioManager.STREAM_MUSIC, music_volume);
		}
		if ((notification_volume != -1) && !detectRingerAndNotificationTied(mAudioManager)) {
			try {
				Settings.System.putInt(getContentResolver(), NOTIFICATIONS_USE_RING_VOLUME, 0);
			} catch (Exception ignored) {}
			setVolume(AudioManager.STREAM_NOTIFICATION, notification_volume);
		}
		if (alarm_volume != -1) {
			setVolume(AudioManager.STREAM_ALARM, alarm_volume);
		}
		if (system_volume != -1) {
			setVolume(AudioManager.STREAM_SYSTEM, system_volume);
		}
		if (voicecall_volume != -1) {
			setVolume(AudioManager.STREAM_VOICE_CALL, voicecall_volume);
		}

		if (ring_mode != -1) {
			try {
				setRingerMode(ring_mode);
			} catch (Exception e) {
				Crashlytics.logException(e);
				mHandler.post(new DisplayToast("Could not set ringer mode", Toast.LENGTH_LONG));
			}
		}
	}
	
	/**
	 * An empty uri is stored as null rather than as an empty string. The same applies to
	 * setNotificationSound.
	 */
	private void setRingtone(String uri) {
		if (uri != null && uri.length()==0) 
			uri = null;
		Settings.System.putString(getContentResolver(), Settings.System.RINGTONE, uri);
	}
	
	private void setNotificationSound(String uri) {
		if (uri != null && uri.length()==0) 
			uri = null;
		Settings.System.putString(getContentResolver(), Settings.System.NOTIFICATION_SOUND, uri);		
	}
	
	/**
	 * If the system rejects the value with IllegalArgumentException, Integer.MAX_VALUE is written
	 * only when the value was -1. Any other rejected value is dropped.
	 */
	private void setScreenTimeout(int milisec) {
		try {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milisec);
		} catch (IllegalArgumentException e) {
			if(milisec==-1)
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
		}
	}

	/**
	 * Without "full_brightness", the percentage is scaled by integer division before the float
	 * offset. For 50: 50*88/100 = 44, plus 12 gives 56.0, written as (int)(255*56/100) = 142. With
	 * full range, 50 gives 127. A value of 0 only switches to automatic mode. Otherwise
	 * BrightnessHelperActivity is started with the scaled percentage; it needs
	 * FLAG_ACTIVITY_NEW_TASK because a service has no activity task.
	 */
	private void setBrightness(int percent) {
		float mScreenBrightness;
		boolean full_brightness = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("full_brightness", false);
		// without full range, map the percentage onto 12..100
		if (full_brightness)
			mScreenBrightness = percent;
		else
			mScreenBrightness = percent*88/100 + 12.0f;
		if (percent == 0) {
			Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (255*mScreenBrightness / 100));
			
			Intent i = new Intent(this, BrightnessHelperActivity.class);
			i.putExtra(BrightnessHelperActivity.EXTRA_BRIGHTNESS_PERCENT, mScreenBrightness);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);	
		}
	}
	
	/**
	 * Settings.System key names written as literal strings. SCREEN_BRIGHTNESS_MODE is used with
	 * the two mode values below.
	 */
	public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;

	public static final String NOTIFICATIONS_USE_RING_VOLUME = "notifications_use_ring_volume";



	/**
	 * Every mode sets the AudioManager ringer mode plus the ringer and notification vibrate
	 * settings. RING and SILENT turn vibration off, while RINGVIBRATE and VIBRATE turn it on.
	 * "vibrate_when_ringing" is written only on API 16 through 22. Values outside the four cases
	 * change nothing.
	 */
	private void setRingerMode(int ringerMode) {
		switch (ringerMode) {
			case RingerModeSetting.RING:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Settings.System.putInt(getContentResolver(), "vibrate_when_ringing", 0);
				}
				break;
			case RingerModeSetting.RINGVIBRATE:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Settings.System.putInt(getContentResolver(), "vibrate_when_ringing", 1);
				}
				break;
			case RingerModeSetting.VIBRATE:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Settings.System.putInt(getContentResolver(), "vibrate_when_ringing", 1);
				}
				break;
			case RingerModeSetting.SILENT:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Settings.System.putInt(getContentResolver(), "vibrate_when_ringing", 0);
				}
				break;
		}
	}
	
	public static boolean detectRingerAndNotificationTied(Context ctx)
	{
	    return detectRingerAndNotificationTied((AudioManager)ctx.getSystemService(AUDIO_SERVICE));
	}

	
	/**
	 * Probe: ringTest becomes the first ring level from 1 upward that differs from the current
	 * notification volume. For example, with notification at 1 and ring max 7, it ends at 2; with
	 * notification at 3, it stays at 1. The ring volume is set to that level, both streams are
	 * read, and the ring volume is restored. The notification volume is restored too when it did
	 * not follow. Returns true when the notification volume moved with the ring.
	 */
	public static boolean detectRingerAndNotificationTied(AudioManager audioManager)
	{
	    int ringerCurrent=audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    int notificationCurrent=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

	    // NOTE: code just sets the volume here, there is *usually* no sound played here, so we should be okay
	    int ringMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	    int ringTest=1;
	    for (ringTest=1; ringTest<=ringMax; ringTest++)
	    {
			if (ringTest!=notificationCurrent) break;
	    }

	    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringTest, 0);
	    int ringerNow=audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    int notificationNow=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

	    audioManager.setStreamVolume(AudioManager.STREAM_RING,ringerCurrent, 0);

	    if (ringerNow!=notificationNow) audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationCurrent, 0);
	    
	    return ringerNow==notificationNow;
	}

	/**
	 * Flags 0 change the level without showing the volume UI or playing a sound. volumeStep is an
	 * absolute index on the stream's scale.
	 */
	private void setVolume(int stream, int volumeStep) {
		mAudioManager.setStreamVolume(stream, volumeStep, 0);
	}


	/**
	 * With ignore_current, the requested state is the opposite of the current one. It returns
	 * without a call when wifi is already in the requested state.
	 */
	private void setWifiMode(boolean on, boolean ignore_current)  {
		boolean isWifiOn = mWifiManager.isWifiEnabled();


		if (ignore_current) {
			on = !isWifiOn;
		}

		if (on == isWifiOn) {
			// if we are already in this state we just return
			return;
		}

		mWifiManager.setWifiEnabled(on);
	}

	/**
	 * Reads the hotspot state and the current access point configuration reflectively, then passes
	 * that configuration back, so the existing configuration is reused. Client wifi is switched
	 * off before the hotspot is enabled. Disabling the hotspot does not turn wifi back on. Any
	 * failed invoke, including on a method field left null, reaches activateProfile's catch.
	 */
	private void setWifiApMode(boolean on, boolean ignore_current) throws Exception {


		isWifiApEnabledMethod.setAccessible(true);
		boolean isWifiApOn = (Boolean) isWifiApEnabledMethod.invoke(mWifiManager);

		if (ignore_current) {
			on = !isWifiApOn;
		}

		WifiConfiguration config = (WifiConfiguration) wifiApConfigurationMethod.invoke(mWifiManager);

		if (on) {
			mWifiManager.setWifiEnabled(false);
		}
		
		wifiControlMethod.invoke(mWifiManager, config, on);
	}
	
	/**
	 * try-with-resources closes the file stream. Any failure is logged under "QP" and rethrown, so
	 * activateProfile can show its toast.
	 */
	private void setWallpaper(Profile p) throws IOException {
		try {
			WallpaperManager wm = WallpaperManager.getInstance(this);
			try (FileInputStream in = new FileInputStream(p.getWallpaperFile(this, false))) {
				wm.setStream(in);
			}
		} catch (Exception e) {
			Log.d("QP", e.toString());	
			throw e;
		}
	}


	/**
	 * The compat Bluetooth wrapper may return null for the current state; the "bluetooth_on"
	 * system setting is then used instead. If the wrapper's enable or disable returns false, the
	 * service named by Context.BLUETOOTH_SERVICE is fetched by reflection, its enable or disable
	 * is invoked, and "bluetooth_on" is updated. Exceptions are printed and rethrown to the
	 * caller.
	 */
	private void setBluetooth(boolean on, boolean ignore_current) throws Exception {
		Bluetooth bt = new Bluetooth();
		
		Boolean isBluetoothOn = bt.isEnabled();
		if (isBluetoothOn == null)
			isBluetoothOn = (Settings.System.getInt(getContentResolver(), "bluetooth_on", 0) != 0);
		
		if (ignore_current) {

			on = !isBluetoothOn;
		}

		try {
			if (on == isBluetoothOn)
				return; // nothing to be done

			boolean ret;
			if (on)
				ret = bt.enable();
			else 
				ret = bt.disable();			
			if (ret)
				return;
			
			
			Field f = Context.class.getField("BLUETOOTH_SERVICE");
			String service_name = f.get(this).toString();
			Object bts = getSystemService(service_name); 

			if (on) {
				Method m = bts.getClass().getMethod("enable");
				m.invoke(bts);
				Settings.System.putInt(getContentResolver(), "bluetooth_on", 1);
			} else {
				Method m = bts.getClass().getMethod("disable");
				m.invoke(bts);
				Settings.System.putInt(getContentResolver(), "bluetooth_on", 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Returns -1 when the first argument is a ring-stream setting, and 0 for every other pair.
	 */
	private static class VolumeSorter implements Comparator<VolumeSetting> {
		@Override
		public int compare(VolumeSetting volumeSetting, VolumeSetting t1) {
			if (volumeSetting.stream == AudioManager.STREAM_RING) return -1;
			return 0;
		}
	}

	/**
	 * Posted to mHandler so the Toast is made on the main thread. It uses mContext, which onCreate
	 * sets.
	 */
	private class DisplayToast implements Runnable {
		String mText;
		int mToastLength;
		public DisplayToast(String text, int toastLength){
			mText = text;
			mToastLength = toastLength;
		}

		@Override
		public void run(){
			Toast.makeText(mContext, mText, mToastLength).show();
		}
	}

}
