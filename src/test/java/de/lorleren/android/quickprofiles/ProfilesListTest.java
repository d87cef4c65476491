/*
 * Robolectric tests for the ProfilesList activity. Each test writes profiles and options into the
 * shared preferences through Host before it opens the screen with open. It then checks the row
 * titles, the views, any started activities, the activity result and toasts. open builds the
 * activity with an optional intent and idles so that the rows are laid out before a test reads
 * them.
 */
package de.lorleren.android.quickprofiles;

import static de.lorleren.android.quickprofiles.Host.prefs;
import static de.lorleren.android.quickprofiles.Host.profile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import de.lorleren.android.quickprofiles.data.Profile;

@RunWith(RobolectricTestRunner.class)
public class ProfilesListTest {
    /**
     * The sortPosition values (beta 1, gamma 2, Alpha 3) disagree with title order, and gamma has
     * no last_activated, so each sort option expects a different row sequence.
     */
    private static final String STORED = "["
            + "{\"uid\":\"b\",\"title\":\"beta\",\"settings\":[],\"sortPosition\":1,\"last_activated\":5},"
            + "{\"uid\":\"a\",\"title\":\"Alpha\",\"settings\":[],\"sortPosition\":3,\"last_activated\":9},"
            + "{\"uid\":\"g\",\"title\":\"gamma\",\"settings\":[],\"sortPosition\":2}]";

    private ProfilesList open(Intent intent) {
        ProfilesList list = Robolectric.buildActivity(ProfilesList.class, intent).setup().get();
        Host.idle();
        return list;
    }

    private static RecyclerView rows(ProfilesList list) {
        return (RecyclerView) list.findViewById(R.id.recyclerview);
    }

    @Test
    public void storedProfilesShowInTitleOrderBelowTheLastProfile() {
        // With last_profile_uid pointing at gamma, gamma is expected twice: as the leading
        // last-profile row and again in its list place, four rows in all.
        prefs().edit().putString("profiles", STORED).putString("last_profile_uid", "g").commit();
        Host.restart();
        ProfilesList list = open(null);

        assertEquals(asList("gamma", "Alpha", "beta", "gamma"), Host.rowTitles(rows(list)));
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());

        // Turning show_last_profile off drops the leading row, and this takes effect on the next
        // open without a restart.
        prefs().edit().putBoolean("show_last_profile", false).commit();
        assertEquals(asList("Alpha", "beta", "gamma"), Host.rowTitles(rows(open(null))));
    }

    @Test
    public void sortOrderPreferenceOrdersTheList() throws Exception {
        prefs().edit().putString("profiles", STORED).commit();
        for (String[] order : new String[][]{{"1", "gamma", "beta", "Alpha"},
                {"2", "Alpha", "beta", "gamma"}, {"-1", "beta", "gamma", "Alpha"}}) {
            // The first entry is both the stored sort_order and the assertion message; "-1"
            // follows sortPosition, giving beta (1), gamma (2), Alpha (3).
            prefs().edit().putString("sort_order", order[0]).commit();
            Host.restart();
            assertEquals(order[0], asList(order[1], order[2], order[3]), Host.rowTitles(rows(open(null))));
        }

        // a new profile goes last in manual order, also beside a stored one without a position
        prefs().edit().putString("profiles", STORED.replace(",\"sortPosition\":2", "")).commit();
        Host.restart();
        // sort_order is still "-1" from the loop's last pass, so this checks manual order: gamma,
        // now without a position, leads, beta (1) and Alpha (3) follow, and the editor's new
        // profile shows as untitled.
        EditProfileActivityTest.save(EditProfileActivityTest.edit(null));
        assertEquals(asList("gamma", "beta", "Alpha", "untitled"), Host.rowTitles(rows(open(null))));
    }

    @Test
    public void emptyListShowsTheEmptyViewAndTheFabOpensTheEditor() {
        // Nothing is stored here, so the empty view must show and the floating button must start
        // EditProfileActivity.
        ProfilesList list = open(null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());

        list.findViewById(R.id.fab).performClick();
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutCreationReturnsAnIntentThatActivatesTheTappedProfile() throws Exception {
        Profile home = Host.store(profile("Home"))[0];
        // Under ACTION_CREATE_SHORTCUT a row tap finishes with a result naming the shortcut after
        // the profile and carrying an ACTIVATE intent.
        ProfilesList list = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        Host.row(rows(list), 0).performClick();

        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Home", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("ACTIVATE", shortcut.getAction());

        // Feeding that intent back in closes the list at once; last_profile_uid is set only after
        // the started service runs.
        ProfilesList activating = open(shortcut);
        assertTrue(activating.isFinishing());
        Host.runStartedServices();
        assertEquals(home.uid, prefs().getString("last_profile_uid", null));
    }

    @Test
    public void legacyIdFindsAMigratedProfileAndAnUnknownOneIsNotFound() throws Exception {
        Profile old = profile("Old");
        old.legacy_id = 7L;
        Host.store(old);

        // The legacy _id 7 must resolve to the migrated profile's uid, and an unknown uid ends
        // with the profile_not_found toast.
        open(new Intent("ACTIVATE").putExtra("_id", 7L));
        assertEquals(old.uid, shadowOf(Host.app()).getNextStartedService().getStringExtra("profile_uid"));

        ProfilesList list = open(new Intent("ACTIVATE").putExtra("profile_uid", "nope"));
        assertTrue(list.isFinishing());
        assertEquals(Host.app().getString(R.string.profile_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconsAndTheWidgetHintNeedTheProApp() throws Exception {
        Host.store(profile("Home"));
        prefs().edit().putString("last_profile_uid", Host.app().getProvider().getProfile(0).uid).commit();
        ProfilesList list = open(null);
        assertEquals(View.GONE, Host.row(rows(list), 0).findViewById(R.id.icon).getVisibility());
        list.onOptionsItemSelected(new RoboMenuItem(R.string.add_widget));
        assertTrue(Host.dialogTexts().contains(list.getString(R.string.store_hint)));

        Host.installPro();
        list = open(null);
        // Home is also the last profile, so two rows, the leading one and its list entry, must
        // show icons once pro is installed.
        for (int row = 0; row < 2; row++) {
            assertEquals(View.VISIBLE, Host.row(rows(list), row).findViewById(R.id.icon).getVisibility());
        }
    }
}
