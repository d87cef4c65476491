/*
 * Shows or removes an ongoing, minimum-priority notification that opens the profiles list,
 * depending on the "statusbar_shortcut" preference. The receiver calls this once boot has
 * completed. Because stick is public and static, other code can call it with any Context to redraw
 * or clear the same notification.
 */
package de.lorleren.android.quickprofiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.util.PackageChecker;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            stick(context);
        }
    }

    public static void stick(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so if the preference was never set the notification is cancelled
        // rather than shown.
        boolean stick = p.getBoolean("statusbar_shortcut", false);

        NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(stick) {
            String app_name = context.getText(R.string.app_name).toString();
            // Tapping the notification opens ProfilesList.
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, ProfilesList.class), 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_phonelink_setup_black_24dp)
                            .setContentTitle(app_name)
                            .setContentText(context.getString(R.string.tap_to_open))
                            .setOngoing(true)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setShowWhen(false)
                            .setAutoCancel(false)
                            .setContentIntent(pi);

            // Only when this check passes is the title extended with the stored profile and its
            // icon tried; otherwise the plain app name stays as set above.
            if (PackageChecker.isQPPinstalled(context)) {
                String uid = p.getString("last_profile_uid", null);
                Profile profile = ((QuickProfilesApplication) context.getApplicationContext()).getProvider().getProfile(uid);
                // If no profile comes back for the uid stored under last_profile_uid, including
                // when none is stored, the title stays the app name alone.
                if (profile != null) {
                    mBuilder.setContentTitle(app_name + ": " + profile.title);
                } else {
                    mBuilder.setContentTitle(app_name);
                }
                // The icon file is decoded only if it exists. Any exception is swallowed, so the
                // notification is still posted without a large icon.
                if (profile != null && profile.getIconFile(context).exists()) {
                    try {
                        Bitmap b = BitmapFactory.decodeFile(profile.getIconFile(context).getAbsolutePath());
                        mBuilder.setLargeIcon(b);
                    } catch (Exception e) {}
                }
            }

            // The string resource id also serves as the notification id, so repeated calls replace
            // one notification and the cancel below removes that same one.
            mgr.notify(R.string.statusbar_shortcut, mBuilder.build());
        } else {
            mgr.cancel(R.string.statusbar_shortcut);
        }

    }
}
