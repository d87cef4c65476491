/*
 * Stand-in for the Fabric SDK entry point, which no registry serves: starting the kits only notes
 * in the log that crash reports stay local.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", kits.length + " kit(s) started for " + context.getPackageName()
                + "; reports are written to the log only");
    }
}
