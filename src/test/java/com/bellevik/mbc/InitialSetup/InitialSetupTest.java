/*
 * Walks the initial setup screen that MainActivity starts, under Robolectric. The tests tap rows
 * in the leagues and teams lists, move between steps with Next and Back, link the bookmaker
 * account, and hand the result back to MainActivity. Assertions check the rows shown, what the
 * stub service was last told is followed, and the account linked on it. The step and tapRow
 * helpers settle the looper after each click, so every assertion sees the screen after pending
 * work has run.
 */
package com.bellevik.mbc.InitialSetup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsPagerFragment;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.stubs.SignInIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.bellevik.mbc.TestHost.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Initial setup as MainActivity starts it: leagues step (the initial list, from the service), teams step, link step
@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest extends TestHost {

    /**
     * The league list as assertShown reads it: each row gives its league name, then its country,
     * one per line.
     */
    private static final String LEAGUES = "Premier League\nEngland\nLaLiga\nSpain\nSerie A\nItaly\nBundesliga\nGermany\n";

    // Betslips as the start screen: the refresh MainActivity gives it just before it opens Leagues and teams ends
    // after the page is gone
    @Test
    public void firstSignInSetsUpFollowsAndTheAccountThenShowsLeaguesAndTeams() {
        MainActivity main = TestHost.startSignedIn();
        // TestHost.open builds the InitialSetupActivity that MainActivity started.
        InitialSetupActivity setup = TestHost.open(main, InitialSetupActivity.class);
        tapRow(setup, R.id.initialLeagueLv, LEAGUES, 3);   // Bundesliga
        step(setup, R.id.buttonNext);
        tapRow(setup, R.id.initialTeamLv, null, 0);        // Arsenal
        // Back from the teams step must show the leagues list again, unchanged.
        step(setup, R.id.buttonBack);
        assertShown(LEAGUES, setup.findViewById(R.id.initialLeagueLv));
        step(setup, R.id.buttonNext);
        // The first Next goes from leagues to teams, and this second one goes from teams to the
        // link step.
        step(setup, R.id.buttonNext);

        // the link step: bookmaker account asmith, one betslip imported with progress
        ((TextView) setup.findViewById(R.id.username)).setText("asmith");
        ((TextView) setup.findViewById(R.id.password)).setText("offside7");
        setup.findViewById(R.id.username_sign_in_button).performClick();
        // Linking runs asynchronously, so this idles until the logged-in view appears.
        TestHost.idleUntil(() -> setup.findViewById(R.id.loggedInView).isShown());
        assertEquals("Accounts linked 1 of 1 100%", text(setup, R.id.progress_message) + " "
                + text(setup, R.id.progress_count) + " " + text(setup, R.id.progress_percent));
        assertFalse(setup.findViewById(R.id.buttonClose).isEnabled());
        assertEquals("asmith", service.linkedAccount(SignInIdentity.google.id));

        step(setup, R.id.buttonFinish);
        // Delivers the setup result to MainActivity, which then shows Leagues and teams with the
        // one league that was followed.
        TestHost.handBack(main, setup);
        LeaguesAndTeamsPagerFragment page = (LeaguesAndTeamsPagerFragment) main.getCurrentFragment();
        assertShown("Bundesliga\nGermany\n", page.swipeFragment.getView());
        // The service holds one league id and one team id, the rows tapped in the two list steps;
        // going Back and Next in between neither added nor dropped one.
        assertEquals("{\"Leagues\":[11182],\"Teams\":[2513]}", followed());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals("asmith", drawer.findItem(R.id.nav_username).getTitle());
    }

    // The setup screen goes while a link (wrong password) is on its way: its answer comes to the app without a screen
    @Test
    public void aLinkAnsweredAfterTheSetupScreenIsGoneEndsQuietly() {
        MainActivity main = TestHost.startSignedIn();
        // Built with a controller rather than TestHost.open, so the screen can be destroyed while
        // the link request is still pending.
        ActivityController<InitialSetupActivity> screen = Robolectric.buildActivity(InitialSetupActivity.class,
                shadowOf(main).peekNextStartedActivity()).setup();
        InitialSetupActivity setup = screen.get();
        // Lets the screen load its lists before stepping through to the link step.
        TestHost.settle();
        step(setup, R.id.buttonNext);
        step(setup, R.id.buttonNext);
        ((TextView) setup.findViewById(R.id.username)).setText("asmith");
        ((TextView) setup.findViewById(R.id.password)).setText("offside8");
        setup.findViewById(R.id.username_sign_in_button).performClick();
        // The screen is torn down right after the click and before settle, so the answer arrives
        // with no activity; the test passes if handling it throws nothing.
        screen.pause().stop().destroy();
        TestHost.settle();
        // The wrong password leaves no account linked on the service.
        assertEquals(null, service.linkedAccount(SignInIdentity.google.id));
    }

    // From the drawer, the setup shows what is followed; clearing it all reaches the service too
    @Test
    public void setupFromTheDrawerUnfollowsWhatIsDeselected() {
        // Marks the initial setup as done, so the setup screen is reached from the drawer below.
        prefs().edit().putBoolean("IS_INITIAL", false).commit();
        MainActivity main = TestHost.startSignedIn();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_leagues_and_teams, 0);
        // Two rounds tap the same row, the first following it and the second unfollowing it. Each
        // round's Finish sends the whole followed set to the service, including an empty one.
        for (String followed : new String[]{"{\"Leagues\":[11886],\"Teams\":[]}", "{\"Leagues\":[],\"Teams\":[]}"}) {
            drawer.performIdentifierAction(R.id.nav_initial_setup, 0);
            InitialSetupActivity setup = TestHost.open(main, InitialSetupActivity.class);
            tapRow(setup, R.id.initialLeagueLv, LEAGUES, 2);   // Serie A: follow, then unfollow
            step(setup, R.id.buttonNext);
            step(setup, R.id.buttonNext);
            step(setup, R.id.buttonFinish);
            TestHost.handBack(main, setup);
            assertEquals(followed, followed());
        }
        LeaguesAndTeamsPagerFragment page = (LeaguesAndTeamsPagerFragment) main.getCurrentFragment();
        // With nothing followed, the leagues page shows only the no-leagues text.
        assertShown(main.getString(R.string.no_leagues) + "\n", page.swipeFragment.getView());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private String followed() {
        return service.followed(SignInIdentity.google.id).toString();
    }

    private static void step(InitialSetupActivity setup, int button) {
        setup.findViewById(button).performClick();
        // Runs pending work so the next assertion sees what the click caused.
        TestHost.settle();
    }

    // Taps row `i` of the step's list once it is loaded (showing `rows`, when given)
    private static void tapRow(InitialSetupActivity setup, int list, String rows, int i) {
        ListView listView = setup.findViewById(list);
        // When rows is given, the list's text must match it before the tap.
        if (rows != null) assertShown(rows, listView);
        // Row i is read by index, so this waits for at least i+1 children; for i = 3 that means
        // four rows.
        TestHost.idleUntil(() -> listView.getChildCount() > i);
        listView.getChildAt(i).performClick();
        TestHost.settle();
    }

    private static String text(InitialSetupActivity setup, int id) {
        return ((TextView) setup.findViewById(id)).getText().toString();
    }
}
