/*
 * Before either launch, the setup loads the export file named by the profiles system property,
 * saves it only when loading returns true, and then runs any started services. The phone run
 * builds whichever activity the manifest registers for the launcher. The watch run uses the watch
 * qualifier with Bluetooth on and prints either the confirmation message or the screen's texts.
 */
package de.lorleren.android.quickprofiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * Starts the app under Robolectric as Android would and prints what its screens show:
 * mvn -q test -Dtest=StartApp [-Dprofiles=path/to/profiles.json]
 * The optional file (the export format) is imported first, as the app's import does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Before
    public void importProfiles() throws Exception {
        String file = System.getProperty("profiles");
        if (file != null && Host.app().getProvider().loadFromFile(new File(file))) {
            Host.app().getProvider().save(Host.app());
        }
        Host.runStartedServices();
    }

    @Test
    public void phone() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.app().getPackageName());
        // The first activity matching the launcher intent for this package is taken; an empty
        // match list makes get(0) throw.
        ResolveInfo info = Host.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded by the name the manifest gives, so whichever launcher activity is
        // declared gets built.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        Host.idle();
        System.out.println("== phone: " + info.activityInfo.name);
        print(Host.texts(activity.getWindow().getDecorView()));
    }

    @Test
    @Config(qualifiers = "watch")
    public void watch() throws Exception {
        // the watch reaches the phone over Bluetooth
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The watch either closes at once after starting a confirmation screen or shows its list,
        // so the texts are printed only once one of these has happened.
        Host.waitFor(() -> activity.isFinishing()
                || activity.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        System.out.println("== watch: " + MainActivity.class.getName());
        if (activity.isFinishing()) {
            Intent confirmation = shadowOf(activity).getNextStartedActivity();
            System.out.println(confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        } else {
            print(Host.texts(activity.getWindow().getDecorView()));
        }
    }

    private static void print(List<String> texts) {
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
