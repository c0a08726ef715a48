/*
 * Drives the Settings screen the way a user does. It opens Settings from the drawer, taps
 * preference rows by key, and goes back to MainActivity. It checks three things: the start screen
 * chosen is used at the next start, notification switches are sent to the service at once, and
 * unlinking ends the bookmaker link. Returning from Settings must make MainActivity refresh its
 * drawer menu, clear old logs and reload the betslips page. The helpers locate rows in the
 * framework PreferenceFragment's list and read the default shared preferences.
 */
package com.bellevik.mbc.Settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ListView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.SignIn.SignInActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.betslips.BetslipsFragment2;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.markets.MainPagerAdapter;
import com.bellevik.stubs.SignInIdentity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Settings jobs: opened from MainActivity's drawer, preferences tapped in their list rows, left with back
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestHost {

    @Before
    public void setUp() {
        // Marks the initial setup as done, so signing in lands on the start screen and not on the
        // setup screen.
        prefs().edit().putBoolean("IS_INITIAL", false).commit();
    }

    @Test
    public void startScreenChosenIsUsedAtTheNextStart() {
        MainActivity main = TestHost.startSignedIn();
        // With no choice stored, the start screen is the betslips page.
        assertEquals(BetslipsFragment2.class, main.getCurrentFragment().getClass());
        SettingsActivity settings = TestHost.openFromDrawer(main, R.id.nav_settings, SettingsActivity.class);
        tap(settings, "GENERAL_PREF_STARTING_SCREEN");
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 of the dialog's list is the Matches choice, which is the one clicked next.
        assertEquals("Matches", choices.getItemAtPosition(1));
        choices.performItemClick(choices, 1, 1);
        leave(main, settings);

        // The next start runs in a fresh process, so the choice must come from stored preferences.
        // After signing in, Matches (MainPagerAdapter) must be shown.
        TestHost.freshProcess();
        main = TestHost.launch();
        TestHost.handBack(main, TestHost.open(main, SignInActivity.class));
        assertEquals(MainPagerAdapter.class, main.getCurrentFragment().getClass());
    }

    // Each switch change is sent at once; a sub-switch counts only under its master
    @Test
    public void notificationSwitchesAreSentWithEachMasterOverItsSubSwitches() {
        MainActivity main = TestHost.startSignedIn();
        SettingsActivity settings = TestHost.openFromDrawer(main, R.id.nav_settings, SettingsActivity.class);
        // Turns off the betslips master switch and the goals switch under the matches master.
        tap(settings, "notifications_betslips");
        tap(settings, "notifications_matches_goals");

        // The service keeps the preferences under the id of the signed-in identity.
        JsonObject sent = service.notificationPreferences(SignInIdentity.google.id);
        // With their master off, every betslip sub-switch is sent as false, and Goals is false
        // because it was tapped off.
        for (String off : new String[]{"Receive_Betslip_Notifications", "Won_Betslip", "Placed_Betslip", "Lost_Betslip", "Cancelled_Betslip", "Goals"})
            assertFalse(off, sent.get(off).getAsBoolean());
        for (String on : new String[]{"Receive_Matches_Notifications", "Only_For_Followed_Matches", "Red_Cards", "Started", "Ended", "Halftime"})
            assertTrue(on, sent.get(on).getAsBoolean());
        // a sub-switch keeps its own value, greyed out under its master
        assertFalse(preference(settings, "notifications_betslips_won").isEnabled());
        // The won switch still stores true on the device; it is only disabled.
        assertTrue(prefs().getBoolean("notifications_betslips_won", false));

        // vibrate stays on the device
        int calls = service.calls().size();
        tap(settings, "notifications_new_message_vibrate");
        assertFalse(prefs().getBoolean("notifications_new_message_vibrate", true));
        assertEquals(calls, service.calls().size());
    }

    // Linked to jdoe through the service, as Login does: back from Settings, MainActivity refreshes the menu, clears
    // week-old logs and reloads the page; unlinking in Settings ends the link and drops jdoe's betslips
    @Test
    public void leavingSettingsRefreshesMenuAndPageAndUnlinkingEndsTheBookmakerAccount() {
        MainActivity main = TestHost.startSignedIn();
        User user = Manager.getInstance().getCurrentUser();
        user.setUsername("jdoe");
        assertTrue(Manager.getInstance().linkAccounts(user, "goal2024", false));
        assertEquals("jdoe", service.linkedAccount(user.getAccountId()));
        AppDatabaseHelper database = AppDatabaseHelper.getInstance(main);
        // The log is dated 2001, far older than a week, so returning from Settings must delete it.
        database.insertLog(new MyLog(0, "2001-01-01 00:00:00", MyLog.ERROR, "last year's"));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Linking alone doesn't reload the page, so no betslips are listed yet.
        assertEquals(0, placedBetslips(main));

        leave(main, TestHost.openFromDrawer(main, R.id.nav_settings, SettingsActivity.class));
        // After the link, the drawer shows the username and hides the link item.
        assertEquals("jdoe", menu.findItem(R.id.nav_username).getTitle());
        assertFalse(menu.findItem(R.id.nav_link_account).isVisible());
        assertTrue(placedBetslips(main) > 0);
        for (MyLog log : database.getLogsByCategory(new String[]{MyLog.ERROR}))
            assertFalse(log.getMessage().equals("last year's"));

        SettingsActivity settings = TestHost.openFromDrawer(main, R.id.nav_settings, SettingsActivity.class);
        tap(settings, "unlink_account");
        assertNull(service.linkedAccount(user.getAccountId()));
        // Once unlinked, the unlink row is disabled.
        assertFalse(preference(settings, "unlink_account").isEnabled());
        leave(main, settings);
        assertTrue(menu.findItem(R.id.nav_link_account).isVisible());
        assertFalse(menu.findItem(R.id.nav_username).isVisible());
        assertEquals(0, placedBetslips(main));
    }

    /**
     * Counts the items of the betslips adapter. The cast requires the current page to be
     * BetslipsFragment2, which is the default start screen.
     */
    private static int placedBetslips(MainActivity main) {
        return ((BetslipsFragment2) main.getCurrentFragment()).swipeFragment.adapter.getItemCount();
    }

    /**
     * Looks the preference up through the framework fragment manager, not the support one, in
     * settingsContainer.
     */
    private static Preference preference(SettingsActivity settings, String key) {
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settingsContainer)).findPreference(key);
    }

    // The user taps the preference's row
    private static void tap(SettingsActivity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
                list.performItemClick(list, i, i);
        TestHost.settle();
    }

    // The user goes back from Settings to MainActivity
    private static void leave(MainActivity main, SettingsActivity settings) {
        // Presses back, then passes the finished Settings result back to MainActivity so it can
        // run its return handling.
        settings.onBackPressed();
        TestHost.handBack(main, settings);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
