/*
 * Reports whether the package named by QPP_PACKAGE is installed by asking PackageManager for its
 * info, treating NameNotFoundException as not installed; QPP_CLASS names an activity inside that
 * package.
 */
package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
	public static final String QPP_PACKAGE = "de.lorleren.android.quickprofilespro";
	public static final String QPP_CLASS = QPP_PACKAGE + ".PickActivity";

	public static boolean isQPPinstalled(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		boolean isInstalled = false;
		try {
			pm.getPackageInfo(QPP_PACKAGE, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return isInstalled;
	}
}
