package de.lorleren.android.quickprofiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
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
