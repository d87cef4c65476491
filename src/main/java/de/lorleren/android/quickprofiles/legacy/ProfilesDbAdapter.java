/*
 * Opens the local SQLite database of saved profiles, creating the table on first use or migrating
 * an older schema step by step, and returns a cursor over all rows. Callers build the adapter with
 * a Context, call open() before fetchAllProfiles, and call close() when done. The nested helper
 * keeps an AudioManager because one migration step rescales stored volume percentages to the
 * device's stream steps.
 */
package de.lorleren.android.quickprofiles.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.os.Environment;

import java.io.File;

public class ProfilesDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PROFILE_NAME = "profile_name";
	public static final String KEY_RINGER_MODE = "ringer_mode";
	public static final String KEY_RINGER_VOLUME = "ringer_volume";
	public static final String KEY_MEDIA_VOLUME = "media_volume";
	public static final String KEY_WIFI_STATE = "wifi_state";
	public static final String KEY_GPS_STATE = "gps_state";
	public static final String KEY_BT_STATE = "bt_state";
	public static final String KEY_AIRPLANE_MODE = "airplane_mode";
	public static final String KEY_CHANGE_RINGTONE = "change_ringtone";
	public static final String KEY_RINGTONE = "ringtone";
	public static final String KEY_NOTIFICATION_VOLUME = "notification_volume";
	public static final String KEY_ALARM_VOLUME = "alarm_volume";
	public static final String KEY_SYSTEM_VOLUME = "system_volume";
	public static final String KEY_CALL_VOLUME = "call_volume";
	public static final String KEY_SCREEN_TIMEOUT = "screen_timeout";
	public static final String KEY_SCREEN_BRIGHTNESS = "screen_brightness";
	public static final String KEY_WALLPAPER = "wallpaper";
	public static final String KEY_ICON = "icon";
	public static final String KEY_CHANGE_NOTIFICATION_SOUND = "change_notification_sound";
	public static final String KEY_NOTIFICATION_SOUND = "notification_sound";
	public static final String KEY_SORT_ORDER = "sort_order";

	/**
	 * Lies outside the indices 0 and 1 of SORT_ORDERS, so it stays distinct from both name orders.
	 */
	public static final int SORT_ORDER_MANUAL = -1;
	
	public static final String[] PROJECTION = {};
	/**
	 * ORDER BY clauses for fetchAllProfiles: index 0 sorts names ascending and index 1 descending,
	 * both using Android's locale-aware LOCALIZED collation.
	 */
	public static final String[] SORT_ORDERS = {
		KEY_PROFILE_NAME + " COLLATE LOCALIZED ASC",
		KEY_PROFILE_NAME + " COLLATE LOCALIZED DESC",
	};

	private static final String DATABASE_TABLE = "profiles";
	private static final String DATABASE_NAME = "profiles.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
	 * schema step needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 11;

	private static File backupDir = new File(Environment.getExternalStorageDirectory(), "quickprofiles");

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Creates or migrates the table when open() first asks for the writable database, and keeps
	 * the AudioManager needed by the volume rescaling step in onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		AudioManager mAudioManager;

		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the whole current schema in one statement, so a fresh database never passes
			// through onUpgrade.
			String sql = "CREATE TABLE " + DATABASE_TABLE + " (";
			sql += KEY_ROWID + " integer primary key autoincrement, ";
			sql += KEY_PROFILE_NAME + " integer,";
			sql += KEY_RINGER_MODE + " integer,";
			sql += KEY_RINGER_VOLUME + " integer,";
			sql += KEY_MEDIA_VOLUME + " integer,";
			sql += KEY_WIFI_STATE + " integer,";
			sql += KEY_GPS_STATE + " integer,";
			sql += KEY_BT_STATE + " integer,";
			sql += KEY_AIRPLANE_MODE + " integer,";
			sql += KEY_CHANGE_RINGTONE + " integer,";
			sql += KEY_RINGTONE + " text,";
			sql += KEY_NOTIFICATION_VOLUME + " integer,";
			sql += KEY_ALARM_VOLUME + " integer,";
			sql += KEY_SYSTEM_VOLUME + " integer,";
			sql += KEY_CALL_VOLUME + " integer,";
			sql += KEY_SCREEN_TIMEOUT + " integer,";
			sql += KEY_SCREEN_BRIGHTNESS + " integer,";
			sql += KEY_WALLPAPER + " text,";
			sql += KEY_ICON + " text,";
			sql += KEY_CHANGE_NOTIFICATION_SOUND + " integer,";
			sql += KEY_NOTIFICATION_SOUND + " text,";
			sql += KEY_SORT_ORDER + " integer";
			sql += ");";

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				int streamMax;

				// Cases fall through so every later migration step runs as well
				switch (oldVersion) {
					// Entry point for a version-2 database; a stored version with no case here,
					// such as 1, matches nothing and the table stays as it is.
					case 2: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CHANGE_RINGTONE + " INTEGER;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_RINGTONE + " TEXT;");

					}
					case 3: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NOTIFICATION_VOLUME + " INTEGER;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_ALARM_VOLUME + " INTEGER;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SYSTEM_VOLUME + " INTEGER;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CALL_VOLUME + " INTEGER;");

					}
					case 4: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SCREEN_TIMEOUT + " INTEGER;");

					}
					case 5: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SCREEN_BRIGHTNESS + " INTEGER;");

					}
					case 6: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_WALLPAPER + " TEXT;");

					}
					case 7: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_ICON + " TEXT;");

					}
					case 8: {
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CHANGE_NOTIFICATION_SOUND + " INTEGER;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NOTIFICATION_SOUND + " TEXT;");
						db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SORT_ORDER + " INTEGER;");

					}
					// For ids 3, 7 and 9, counting the rows whose id is at or below each one gives
					// sort orders 1, 2 and 3, so the earlier id order is kept.
					case 9: {
						// Number the existing rows in order of their ids
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_SORT_ORDER + " = (SELECT COUNT(*) FROM " + DATABASE_TABLE + " AS p WHERE p." + KEY_ROWID + " <= " + DATABASE_TABLE + "." + KEY_ROWID + ")");

					}
					case 10: {
						// Convert stored percentages into steps of the respective audio stream
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
						// With 50 stored and a stream maximum of 7, 50 * 7 / 100.0 is 3.5 and
						// ROUND gives step 4; the 100.0 forces real division, and values of -1 or
						// below are left untouched.
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_RINGER_VOLUME + "=ROUND(" + KEY_RINGER_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_RINGER_VOLUME + " > -1");
				
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_MEDIA_VOLUME + "=ROUND(" + KEY_MEDIA_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_MEDIA_VOLUME + " > -1");
				
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_NOTIFICATION_VOLUME + "=ROUND(" + KEY_NOTIFICATION_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_NOTIFICATION_VOLUME + " > -1");
				
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_ALARM_VOLUME + "=ROUND(" + KEY_ALARM_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_ALARM_VOLUME + " > -1");
				
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_SYSTEM_VOLUME + "=ROUND(" + KEY_SYSTEM_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_SYSTEM_VOLUME + " > -1");
				
						streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
						db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_CALL_VOLUME + "=ROUND(" + KEY_CALL_VOLUME + " * " + streamMax + " / 100.0) WHERE " + KEY_CALL_VOLUME + " > -1");

					}
					break;
				}
			}
		}
	}

	public ProfilesDbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Creating the helper and requesting the writable database is what runs onCreate or onUpgrade
	 * when needed; returning this lets construction and open be chained, and this must run before
	 * fetchAllProfiles.
	 */
	public ProfilesDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes the database obtained in open().
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Passes sortOrder as the ORDER BY clause, normally an entry of SORT_ORDERS, while null leaves
	 * the order to SQLite; the caller owns the returned Cursor and must close it.
	 */
	public Cursor fetchAllProfiles(String sortOrder) {
		return mDb.query(DATABASE_TABLE, PROJECTION, null, null, null, null,
				sortOrder);
	}
}
