/*
 * Drives LoginActivity, opened from the drawer's link account item on a signed-in MainActivity
 * with the initial setup marked done. One test sends forms to the stub service. It checks the
 * refused link, then the successful link with its imported betting history, the drawer and the
 * Betslips screen. The other test shows that the field checks stop bad forms without any
 * LinkAccounts call. submit fills both fields, clicks sign in and settles the looper, so each
 * assertion sees the form as it is after the click.
 */
package com.bellevik.mbc.Login;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.betslips.BetslipsFragment2;
import com.bellevik.stubs.SignInIdentity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Stream;

import static com.bellevik.mbc.TestHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Linking the bookmaker account from the drawer's "link account" (LoginActivity)
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestHost {

    private MainActivity main;
    private Menu drawer;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_INITIAL", false).commit();
        main = TestHost.startSignedIn();
        drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // This only starts LoginActivity from MainActivity; each test builds the activity itself
        // with TestHost.open.
        drawer.performIdentifierAction(R.id.nav_link_account, 0);
    }

    @Test
    @Config(qualifiers = "h900dp")   // room for the three betslips
    public void linksTheAccountImportsItsBettingHistoryAndShowsIt() {
        LoginActivity login = TestHost.open(main, LoginActivity.class);
        // no password is not checked here: the service answers
        submit(login, "jdoe", "");
        // The form shows again once the service refuses the empty password.
        TestHost.idleUntil(() -> login.findViewById(R.id.login_form).isShown());
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(service.linkedAccount(SignInIdentity.google.id));

        submit(login, "jdoe", "goal2024");
        // handBack delivers the result to MainActivity; the RESULT_OK checked next is the result
        // the activity set.
        TestHost.handBack(main, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The progress views keep the final state of the import: four of four, at 100 percent.
        assertEquals("Accounts linked 4 of 4 100%", text(login, R.id.progress_message) + " "
                + text(login, R.id.progress_count) + " " + text(login, R.id.progress_percent));
        assertEquals("jdoe", service.linkedAccount(SignInIdentity.google.id));
        // isLoggedIn returns an int, which is 1 after the link.
        assertEquals(1, Manager.getInstance().getCurrentUser().isLoggedIn());
        // Once the account is linked, the drawer hides link account and shows the account name.
        assertFalse(drawer.findItem(R.id.nav_link_account).isVisible());
        assertEquals("jdoe", drawer.findItem(R.id.nav_username).getTitle());

        // the Betslips screen's All tab lists the imported betslips
        BetslipsFragment2 betslips = (BetslipsFragment2) main.getCurrentFragment();
        ((ViewGroup) ((ViewGroup) betslips.getView().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(2).performClick();
        // Waits, running queued work, until every listed id shows on the All tab.
        TestHost.idleUntil(() -> Stream.of("1712345601", "1712345602", "1712345604")
                .allMatch(shown(betslips.swipeFragment.getView())::contains));
    }

    @Test
    public void fieldChecksStopAWrongFormBeforeTheService() {
        LoginActivity login = TestHost.open(main, LoginActivity.class);
        String required = login.getString(R.string.error_field_required);
        String badUsername = login.getString(R.string.error_invalid_username);
        String badPassword = login.getString(R.string.error_invalid_password);
        // Each case gives a username and a password, then the expected username and password
        // errors, with null where none is shown. The usernames tried are empty, 3 and 20
        // characters long; the passwords are 3 and 20.
        String[][] cases = {   // username, password, the errors shown on each
                {"", "goal2024", required, null},
                {"jdo", "goal2024", badUsername, null},
                {"abcdefghijklmnopqrst", "goal2024", badUsername, null},
                {"jdoe", "abc", null, badPassword},
                {"jdoe", "abcdefghijklmnopqrst", null, badPassword},
                {"", "abc", required, badPassword}};
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            // Both errors are compared as one string, so "required null" means an error on the
            // username only; the message names the failing case.
            assertEquals(c[0] + "/" + c[1], c[2] + " " + c[3], error(login, R.id.username) + " " + error(login, R.id.password));
            // A rejected form stays on screen.
            assertTrue(login.findViewById(R.id.login_form).isShown());
        }
        // No case reached the service.
        assertFalse(service.calls().contains("LinkAccounts"));
    }

    private static void submit(LoginActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.username_sign_in_button).performClick();
        TestHost.settle();
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static CharSequence error(LoginActivity login, int id) {
        // getError returns null when the field shows no error.
        return ((TextView) login.findViewById(id)).getError();
    }
}
