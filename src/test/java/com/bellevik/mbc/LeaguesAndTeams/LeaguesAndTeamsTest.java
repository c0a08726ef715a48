/*
 * Exercises the Leagues and teams screen opened from MainActivity's drawer. On the add screen,
 * each tap on a search result follows, or for one already followed unfollows, a league or team. On
 * the pager, a long tap opens the options bar that selects and removes rows. Each test leaves the
 * screen through the drawer and then reads what the stub service holds as followed. Before each
 * test, the static items-deleted flag on LeaguesAndTeamsPagerFragment is reset and the initial
 * setup is marked done, so MainActivity opens on its normal screens.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.markets.MainPagerAdapter;
import com.bellevik.stubs.SignInIdentity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bellevik.mbc.TestHost.assertShown;
import static com.bellevik.mbc.TestHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The Leagues and teams screen from MainActivity's drawer: follow through the search, unfollow, remove selected rows.
// Leaving the screen tells the service (RegisterLeaguesAndTeams) when something changed.
@RunWith(RobolectricTestRunner.class)
public class LeaguesAndTeamsTest extends TestHost {

    /**
     * A team row's second line: its country, then its league.
     */
    private static final String ENGLAND = "England, Premier League\n";

    private MainActivity main;

    @Before
    public void setUp() {
        // The flag is static, so without this reset it could carry a removal over from an earlier
        // test.
        LeaguesAndTeamsPagerFragment.setItemsDeleted(false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_INITIAL", false).commit();
        main = TestHost.startSignedIn();
    }

    // Bundesliga's matches are all to come: with a started match stored, Matches fetches updates as it opens and
    // refreshes its page from that thread before the page exists, which ends the app (MainPagerAdapter, not this job's)
    @Test
    public void followsALeagueFromTheSearchAndShowsItAndItsMatches() {
        LeaguesAndTeamsPagerFragment pager = openPage(0);
        LeaguesAndTeamsAddActivity add = openAdd(pager);
        // Two letters are below the three-character minimum, so a toast shows instead of results.
        search(add, "bu");
        assertEquals(add.getString(R.string.search_3_characters_error), ShadowToast.getTextOfLatestToast());
        search(add, "lig");   // every result shows
        assertShown("LaLiga\nSpain\nBundesliga\nGermany\n", add.findViewById(R.id.lvLeaguesAndTeamsSearchResults));
        // This query gives a single row, which is tapped to follow it.
        tapResult(add, "bundes", "Bundesliga\nGermany\n");
        // back closes the search and then the add screen; handBack returns that screen's result to
        // MainActivity.
        TestHost.handBack(main, back(add));
        assertShown("Bundesliga\nGermany\n", pager.swipeFragment.getView());

        // Leaving for Matches sends the changed follows to the service, and the app then requests
        // the schedule.
        drawer(R.id.nav_matches);
        assertEquals("{\"Leagues\":[11182],\"Teams\":[]}", followed());
        assertTrue(service.calls().contains("GetSchedule"));
        MainPagerAdapter matches = (MainPagerAdapter) main.getCurrentFragment();
        tab(matches, 2);   // Tomorrow
        // The schedule arrives asynchronously, so this runs queued work until a match of the
        // followed league is listed on tab 2.
        TestHost.idleUntil(() -> shown(matches.swipeFragment.getView()).contains("Bayern Munich"));
    }

    @Test
    public void unfollowsAndRemovedRowsReachTheService() {
        // Tab 1 is the Teams list.
        LeaguesAndTeamsPagerFragment pager = openPage(1);
        LeaguesAndTeamsAddActivity add = openAdd(pager);
        tapResult(add, "arsenal", "Arsenal\n" + ENGLAND);
        tapResult(add, "chelsea", "Chelsea\n" + ENGLAND);
        tapResult(add, "liverpool", "Liverpool\n" + ENGLAND);
        tapResult(add, "madrid", "Real Madrid\nSpain, LaLiga\n");
        tapResult(add, "madrid", "Real Madrid\nSpain, LaLiga\n");   // a second tap unfollows
        TestHost.handBack(main, back(add));
        assertShown("Arsenal\n" + ENGLAND + "Chelsea\n" + ENGLAND + "Liverpool\n" + ENGLAND, pager.swipeFragment.getView());
        drawer(R.id.nav_betslips);
        // Three team ids and no league reach the service; the team that was followed and then
        // unfollowed is absent.
        assertEquals("{\"Leagues\":[],\"Teams\":[2513,2519,2507]}", followed());

        // unfollowed in the search only
        add = openAdd(openPage(1));
        tapResult(add, "chelsea", "Chelsea\n" + ENGLAND);
        TestHost.handBack(main, back(add));
        drawer(R.id.nav_betslips);
        // One team id is dropped, leaving two.
        assertEquals("{\"Leagues\":[],\"Teams\":[2513,2507]}", followed());

        // a long tap selects a row and shows the options bar; unselect all hides it; select all, remove
        pager = openPage(1);
        View optionsBar = pager.getView().findViewById(R.id.optionsAppBar);
        Menu options = ((Toolbar) pager.getView().findViewById(R.id.toolbar)).getMenu();
        ViewGroup rows = pager.swipeFragment.getView().findViewById(R.id.rcItems);
        assertShown("Arsenal\n" + ENGLAND + "Liverpool\n" + ENGLAND, rows);
        // A long tap on the first row enters selection mode.
        rows.getChildAt(0).performLongClick();
        TestHost.settle();
        assertTrue(optionsBar.isShown());
        options.performIdentifierAction(R.id.unselect_all, 0);
        TestHost.settle();
        assertFalse(optionsBar.isShown());
        // Another long tap reopens selection mode, so that the options menu acts on the rows.
        rows.getChildAt(1).performLongClick();
        options.performIdentifierAction(R.id.select_all, 0);
        options.performIdentifierAction(R.id.delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals(main.getString(R.string.the_selected_teams_are_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(optionsBar.isShown());
        // With both rows removed, the page shows only the no-teams text.
        assertShown(main.getString(R.string.no_teams) + "\n", pager.swipeFragment.getView());
        // Leaving through the drawer is what reports the removal to the service.
        drawer(R.id.nav_betslips);
        assertEquals("{\"Leagues\":[],\"Teams\":[]}", followed());
    }

    // What the service was last told, translation ids
    private String followed() {
        return service.followed(SignInIdentity.google.id).toString();
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestHost.settle();
    }

    // Leagues and teams from the drawer, on its Leagues (0) or Teams (1) tab
    private LeaguesAndTeamsPagerFragment openPage(int tab) {
        drawer(R.id.nav_leagues_and_teams);
        LeaguesAndTeamsPagerFragment pager = (LeaguesAndTeamsPagerFragment) main.getCurrentFragment();
        tab(pager, tab);
        return pager;
    }

    private static void tab(Fragment pager, int tab) {
        ((ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(tab).performClick();
        TestHost.settle();
    }

    private LeaguesAndTeamsAddActivity openAdd(LeaguesAndTeamsPagerFragment pager) {
        // The floating add button starts LeaguesAndTeamsAddActivity, which open then builds.
        pager.getView().findViewById(R.id.fabAddItem).performClick();
        return TestHost.open(main, LeaguesAndTeamsAddActivity.class);
    }

    private static void search(LeaguesAndTeamsAddActivity add, String query) {
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_button).getActionView()).setQuery(query, true);
        TestHost.settle();
    }

    // Searches and taps the one result, which shows `row`
    private static void tapResult(LeaguesAndTeamsAddActivity add, String query, String row) {
        search(add, query);
        ListView results = add.findViewById(R.id.lvLeaguesAndTeamsSearchResults);
        assertShown(row, results);
        // Clicks position 0, so the query must give the row checked above as its first result.
        results.performItemClick(results.getChildAt(0), 0, 0);
        TestHost.settle();
    }

    // The back key: it closes the search, which closes the screen
    private static LeaguesAndTeamsAddActivity back(LeaguesAndTeamsAddActivity add) {
        // Both down and up are sent, so the view receives a complete back-key press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            add.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        return add;
    }
}
