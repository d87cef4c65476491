package de.lorleren.android.quickprofiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import de.lorleren.android.quickprofiles.data.Profile;
import de.lorleren.android.quickprofiles.data.Setting;
import de.lorleren.android.quickprofiles.util.PackageChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What Android does for the app beside its own code, done by hand under Robolectric: running the
 * services that were started, and letting the main thread and background work finish.
 */
public final class Host {
    private Host() {
    }

    public static QuickProfilesApplication app() {
        return (QuickProfilesApplication) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A new start of the process: the application loads its profiles from the preferences again. */
    public static void restart() {
        app().onCreate();
    }

    /** Stores the profiles as the app does, with the sync to the watch that follows; returns them. */
    public static Profile[] store(Profile... profiles) throws Exception {
        for (Profile profile : profiles) {
            app().getProvider().addProfile(app(), profile);
        }
        app().getProvider().save(app());
        runStartedServices();
        return profiles;
    }

    public static Profile profile(String title, Setting... settings) {
        Profile profile = new Profile();
        profile.title = title;
        profile.settings.addAll(Arrays.asList(settings));
        return profile;
    }

    /** The texts that a view and its visible children show, in layout order. */
    public static List<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Clicks the visible view below root that shows the text; fails when there is none. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the positive button of the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The texts of the dialog shown last, or an empty list when it is closed. */
    public static List<String> dialogTexts() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
    }

    /** The row at an adapter position, as it is laid out now. */
    public static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The title of each row of a list, in order. */
    public static List<String> rowTitles(RecyclerView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Installs the pro app; only tests do, the app's check stays in force everywhere else. */
    public static void installPro() {
        PackageInfo pro = new PackageInfo();
        pro.packageName = PackageChecker.QPP_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(pro);
    }

    /** Runs every started service, and the ones those start, as Android would. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            if (service.get() instanceof IntentService) {
                // onHandleIntent runs here on the test thread instead of the worker thread
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service.get(), intent);
            } else {
                service.startCommand(0, 1);
            }
            service.destroy();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and background tasks run until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // counted in real sleeps: Robolectric's clocks stand still while the main looper idles
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
