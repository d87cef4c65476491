/*
 * Detects whether the pro package is installed and shows a dialog that links to its store page.
 */
package de.lorleren.android.quickprofiles.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import de.lorleren.android.quickprofiles.R;

public class PackageChecker {
    public static final String QPP_PACKAGE = "de.lorleren.android.quickprofilespro";
    public static final String QPP_CLASS = QPP_PACKAGE+".PickActivity";

    public static boolean isQPPinstalled(Context ctx) {

        boolean installed;

        PackageManager packageManager = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            packageManager.getPackageInfo(QPP_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void showProNagScreen(final Context ctx) {
        new AlertDialog.Builder(ctx)
        .setTitle(R.string.get_pro_version)
        .setMessage(R.string.store_hint)
        .setPositiveButton(R.string.playstore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent();
                // The market: scheme is handled by an installed store app. Only the data URI is
                // set on this intent, with no action.
                i.setData(Uri.parse(
                        "market://details?id="+ QPP_PACKAGE
                ));

                try {
                    ctx.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // With no app able to handle the market: URI, a plain message dialog is shown
                    // in place of the store page.
                    new AlertDialog.Builder(ctx)
                            .setMessage(R.string.no_play_store)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
