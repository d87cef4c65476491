/*
 * Robolectric tests of the settings screen and the boot broadcast. They read results from the
 * shared preferences, the shown dialogs and the shadowed notification manager, where the status
 * bar shortcut notification uses R.string.statusbar_shortcut as its id.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Keys of the list preferences whose summary must show the chosen entry.
     */
    private static final String[] LISTS = {"notification", "theme", "sort_order"};

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void everyListShowsItsChoiceAndAnotherThemeAsksForARestart() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        for (String key : LISTS) {
            assertTrue(key, fragment.findPreference(key).getSummary().length() > 0);
        }
        // With no sort_order stored, the summary shows the default choice.
        assertEquals("Title ascending", fragment.findPreference("sort_order").getSummary());

        ListPreference theme = (ListPreference) fragment.findPreference("theme");
        // Calling the listener directly skips ListPreference's own saving, so the stored "1" shows
        // that the listener writes the value itself before asking for a restart.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "1");
        assertEquals("1", prefs().getString("theme", null));
        assertTrue(Host.dialogTexts().contains(settings.getString(R.string.restart_to_take_effect)));
    }

    @Test
    public void leavingTheSettingsPostsOrCancelsTheStatusBarShortcut() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The switch is written after setup, so only the pause step can post the notification;
        // resume precedes the second pause to keep the lifecycle in order.
        prefs().edit().putBoolean("statusbar_shortcut", true).commit();
        settings.pause();
        assertNotNull(shadowOf(notifications()).getNotification(R.string.statusbar_shortcut));

        settings.resume();
        prefs().edit().putBoolean("statusbar_shortcut", false).commit();
        settings.pause();
        assertNull(shadowOf(notifications()).getNotification(R.string.statusbar_shortcut));
    }

    @Test
    public void bootPostsTheStatusBarShortcutOnlyWhenItIsOn() {
        // The first boot has the preference unset and must post nothing; once it is on, the posted
        // notification must be ongoing.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(0, shadowOf(notifications()).size());

        prefs().edit().putBoolean("statusbar_shortcut", true).commit();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertTrue((shadowOf(notifications()).getNotification(R.string.statusbar_shortcut).flags
                & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
