/*
 * Keeps profiles in a single SQLite table through a SQLiteOpenHelper that creates schema version
 * 11 or upgrades older schemas step by step. Callers build the adapter with a Context and must
 * call open() before any query, insert, update or delete, then close() when done. Export and
 * import close the database, copy its file between the path in MyBackupPro.filedirpath[0] and a
 * "quickprofiles" folder on external storage, report the outcome with a Toast and reopen. Column
 * names are public constants so other classes can fill ContentValues and read cursors with them.
 */
package de.lorleren.android.quickprofiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

	public final static int SORT_ORDER_MANUAL = -1;

	/**
	 * An empty column list makes SQLiteDatabase.query select every column, so fetchAllProfiles and
	 * fetchProfile return all profile fields.
	 */
	public static final String[] PROJECTION = new String[] {
		/* nothing */
	};

	/**
	 * Array of strings representing the SQL "ORDER BY" clauses.
	 */
	public static final String[] SORT_ORDERS = {
		KEY_PROFILE_NAME + " COLLATE LOCALIZED ASC", KEY_PROFILE_NAME + " COLLATE LOCALIZED DESC",
	};

	/**
	 * Resolved once when the class loads and used as the folder for both export and import.
	 */
	private static File backupDir = new File(Environment.getExternalStorageDirectory(), "quickprofiles");

	private static final String DATABASE_NAME = "profiles.db";
	private static final String DATABASE_TABLE = "profiles";
	/**
	 * Raising this needs a matching new case at the end of onUpgrade and the same column in
	 * DATABASE_CREATE, so that newly created and upgraded tables agree.
	 */
	private static final int DATABASE_VERSION = 11;

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
					KEY_PROFILE_NAME + " integer," +
					KEY_RINGER_MODE + " integer," +
					KEY_RINGER_VOLUME + " integer," +
					KEY_MEDIA_VOLUME + " integer," +
					KEY_WIFI_STATE + " integer," +
					KEY_GPS_STATE + " integer," +
					KEY_BT_STATE + " integer," +
					KEY_AIRPLANE_MODE + " integer," +
					KEY_CHANGE_RINGTONE + " integer," +
					KEY_RINGTONE + " text," +
					KEY_NOTIFICATION_VOLUME + " integer," +
					KEY_ALARM_VOLUME + " integer," +
					KEY_SYSTEM_VOLUME + " integer," +
					KEY_CALL_VOLUME + " integer," +
					KEY_SCREEN_TIMEOUT + " integer," +
					KEY_SCREEN_BRIGHTNESS + " integer," +
					KEY_WALLPAPER + " text," +
					KEY_ICON + " text," +
					KEY_CHANGE_NOTIFICATION_SOUND + " integer," +
					KEY_NOTIFICATION_SOUND + " text," +
					KEY_SORT_ORDER + " integer);";

	/**
	 * Holds an AudioManager only because the version 10 upgrade step needs each stream's maximum
	 * volume on this device.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		AudioManager mAudioManager;
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Cases fall through, so a database at version N runs every step from N to the end.
			// For example, oldVersion 8 adds three columns, numbers sort_order and rescales the
			// volumes. An oldVersion not listed, such as 1, matches no case and changes nothing.
			if (newVersion > oldVersion)
			switch (oldVersion) {
			case 2:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CHANGE_RINGTONE + " INTEGER;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_RINGTONE + " TEXT;");
				// fall through
			case 3:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NOTIFICATION_VOLUME + " INTEGER;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_ALARM_VOLUME + " INTEGER;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SYSTEM_VOLUME + " INTEGER;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CALL_VOLUME + " INTEGER;");
				// fall through
			case 4:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SCREEN_TIMEOUT + " INTEGER;");
				// fall through
			case 5:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SCREEN_BRIGHTNESS + " INTEGER;");
				// fall through
			case 6:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_WALLPAPER + " TEXT;");
				// fall through
			case 7:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_ICON + " TEXT;");
				// fall through
			case 8:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_CHANGE_NOTIFICATION_SOUND + " INTEGER;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NOTIFICATION_SOUND + " TEXT;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SORT_ORDER + " INTEGER;");

			// Each row's sort_order becomes the count of rows whose _id is at most its own, a
			// 1-based rank by id; ids 3, 7 and 9 get 1, 2 and 3.
			case 9:
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_SORT_ORDER + " = " +
						"(SELECT COUNT(*) FROM " + DATABASE_TABLE + " AS p WHERE p." + KEY_ROWID + " <= " + DATABASE_TABLE + "." + KEY_ROWID + ")");

			// Volumes stored on a 0 to 100 scale are mapped onto 0 to the stream maximum. The ".0"
			// appended to oldMax forces floating-point division: 50 with a maximum of 7 gives
			// ROUND(350 / 100.0) = 4, where integer division would give 3. Rows with -1 or less
			// are left unchanged.
			case 10:
				// convert the stored percentage volumes to each stream's own scale

				int oldMax,newMax;
				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_RINGER_VOLUME + "=ROUND(" + KEY_RINGER_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_RINGER_VOLUME + " > -1");
	
				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_MEDIA_VOLUME + "=ROUND(" + KEY_MEDIA_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_MEDIA_VOLUME + " > -1");
	
				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_NOTIFICATION_VOLUME + "=ROUND(" + KEY_NOTIFICATION_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_NOTIFICATION_VOLUME + " > -1");
	
				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_ALARM_VOLUME + "=ROUND(" + KEY_ALARM_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_ALARM_VOLUME + " > -1");
	
				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_SYSTEM_VOLUME + "=ROUND(" + KEY_SYSTEM_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_SYSTEM_VOLUME + " > -1");

				oldMax = 100;
				newMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_CALL_VOLUME + "=ROUND(" + KEY_CALL_VOLUME + " * "+newMax+" / "+oldMax+".0) WHERE " + KEY_CALL_VOLUME + " > -1");
			}
		}
	}	
	
	public ProfilesDbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * getWritableDatabase creates or upgrades the table on first use; returning this allows new
	 * ProfilesDbAdapter(ctx).open() in one expression.
	 */
	public ProfilesDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes through the helper; mDb keeps its old reference, so open() must run again before
		// further queries.
		mDbHelper.close();
	}

	/**
	 * Create a new profile using the data provided as parameter. If the profile
	 * is successfully created return the new rowId for that profile, otherwise
	 * return a -1 to indicate failure.
	 * @return rowId or -1 if failed
	 */
	public long createProfile(ContentValues initialValues) {
		// Naming profile_name as the null column lets empty ContentValues still insert a row, with
		// that column NULL.
		long newRow = mDb.insert(DATABASE_TABLE, KEY_PROFILE_NAME, initialValues);
		return newRow;
	}

	/**
	 * Delete the profile with the given rowId
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteProfile(long rowId) {
		// True only when at least one row matched the id; an unknown id deletes nothing and gives
		// false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all profiles in the database.
	 * @return Cursor over all profiles
	 */
	public Cursor fetchAllProfiles(String sortOrder) {
		// sortOrder is passed as the ORDER BY clause, such as an entry of SORT_ORDERS; null leaves
		// the order to SQLite.
		Cursor c = mDb.query(DATABASE_TABLE, PROJECTION, null, null, null, null, sortOrder);
		return c;
	}

	/**
	 * Return a Cursor positioned at the profile that matches the given rowId
	 * @param rowId id of profile to retrieve
	 * @return Cursor positioned to matching profile, if found
	 */
	public Cursor fetchProfile(long rowId) throws SQLException {

		Cursor mCursor =
			mDb.query(true, DATABASE_TABLE, PROJECTION,
					KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			// The cursor is placed on its first row; when no row matches, the cursor is empty, so
			// callers should check its count before reading columns.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the profile using the details provided. The profile to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * @param rowId id of profile to update
	 * @return true if the profile was successfully updated, false otherwise
	 */
	public boolean updateProfile(long rowId, ContentValues args) {
		// True when at least one row was changed; an unknown id gives false.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public void exportDatabase() {
		boolean mSDpresent = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) ;
		if (!mSDpresent) {
			Toast.makeText(mCtx, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		} else {
			// The database is closed before its file is copied, so this adapter holds no open
			// handle on it during the copy.
			close();

			try {
				if (!backupDir.exists()) {
					backupDir.mkdirs();
				}
				File src = new File(MyBackupPro.filedirpath[0]);
				// The backup keeps the database's own file name inside backupDir.
				File dst = new File(backupDir, src.getName());

				// Open errors arrive here as FileNotFoundException, and read and write errors
				// from copyFile as IOException. The input is closed even when the output fails
				// to open.
				try (FileInputStream in = new FileInputStream(src)) {
					copyFile(in, new FileOutputStream(dst), true);
				}
				Toast.makeText(mCtx, R.string.export_success, Toast.LENGTH_LONG).show();
			} catch (IOException ex) {
				String fmt = mCtx.getText(R.string.export_error).toString();
				String msg = String.format(fmt, ex.getMessage());
				Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
			}

			// Runs after both success and failure, because the catch does not return, so the
			// adapter is usable again either way.
			open();
		}
	}

	public void importDatabase() {
		boolean mSDpresent = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
		if (!mSDpresent) {
			Toast.makeText(mCtx, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		} else {
			close();

			try {
				if (!backupDir.exists()) {
					backupDir.mkdirs();
				}
				File dst = new File(MyBackupPro.filedirpath[0]);
				File src = new File(backupDir, dst.getName());
				// With no backup file the method reports it and reopens before the early return,
				// since close() has already run.
				if (!src.exists()) {
					Toast.makeText(mCtx, R.string.no_backup, Toast.LENGTH_LONG).show();
					open();
					return;
				}

				try (FileInputStream in = new FileInputStream(src)) {
					// The backup overwrites the live database file; the open() that follows runs
					// onUpgrade when the imported file has an older schema version.
					copyFile(in, new FileOutputStream(dst), true);
				}
				Toast.makeText(mCtx, R.string.import_success, Toast.LENGTH_LONG).show();
			} catch (IOException ex) {
				String fmt = mCtx.getText(R.string.import_error).toString();
				String msg = String.format(fmt, ex.getMessage());
				Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
			}

			open();
		}
	}

	/**
	 * Copies in 65535-byte chunks; read or write errors are printed and thrown on. The input is
	 * always closed, the output only when closeOutput is true.
	 */
	public static void copyFile(InputStream fis, OutputStream fos, boolean closeOutput) throws IOException {
		try {
			byte[] data = new byte[0x0FFFF];

			int len;

			// read returns -1 only at end of stream, and only the len bytes actually read are
			// written, so a short last chunk is copied exactly.
			while ((len = fis.read(data))!=-1) {
				fos.write(data, 0, len);
			}
		}
		catch (IOException err) {
			System.err.println(err);
			throw err;
		} finally {
			// Close errors are printed rather than thrown, so they cannot replace an exception
			// already thrown by the copy.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
			// Export and import pass true because their FileOutputStream is created in the call
			// and has no other owner to close it.
			if (closeOutput && fos != null) {
				try {
					fos.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
