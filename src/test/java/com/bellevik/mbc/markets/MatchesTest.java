/*
 * Drives the Matches screen from MainActivity, with betslips registered by TestHost.openMatches,
 * and reads back what the views show. Tests tap day tabs through tab, which also returns the tab's
 * page. matchesShown and texts turn that page into lines of the form "group title: row texts". The
 * expected tab of a match comes from its stored start through stored and tabOf. follow and filter
 * open a child activity, act in it and hand it back to MainActivity, and each step ends with
 * TestHost.settle before views are read. Some tests rewrite stored match rows in SQL before a tab
 * switch or a pull to refresh, so the screen's later change can be seen.
 */
package com.bellevik.mbc.markets;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsAddActivity;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.MarketsFilters.MarketFilterActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.stubs.SignInIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Matches screen's jobs, from MainActivity through the real views, on the service replacement's matches. Match
// times are relative to now: each match is looked for on the tab of the day the app stored it on.
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends TestHost {

    @Test
    public void dayTabsListEachDaysMatchesByLeagueWithMinuteScoreAndCards() {
        MainActivity main = TestHost.openMatches("1712345601042", "1712345602157", "1712345603007");
        // rows[i] is the expected line of match 42001 + i. Serie A's time is read from the stored
        // start: characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are HH:mm.
        String[] rows = {"England - Premier League: FT|Arsenal|Chelsea|1|2 - 1|1 - 0|",
                "England - Premier League: 62'|Liverpool|Manchester United|1|1 - 0|1 - 0|",
                "Spain - LaLiga: 30'|Real Madrid|Barcelona|1|0 - 0|",
                "Italy - Serie A: " + stored(42004).substring(11, 16) + "|Juventus|Inter|",
                "Germany - Bundesliga: 18:30|Bayern Munich|Borussia Dortmund|",
                "England - Premier League: 20:00|Chelsea|Liverpool|"};
        List<List<String>> days = new ArrayList<>();
        // There is one list per day tab, from 0 (yesterday) to 5 (four days after today).
        for (int t = 0; t < 6; t++) days.add(new ArrayList<String>());
        // A match stored more than a day before today, or more than four days after, would get a
        // tab outside 0..5, and days.get would throw.
        for (int i = 0; i < rows.length; i++) days.get(tabOf(42001 + i)).add(rows[i]);
        for (int t = 0; t < 6; t++) {
            // Rows are grouped by the text before the first ':', which is the group title.
            // Collections.sort is stable, so rows of one league keep the rows order; 42001 stays
            // ahead of 42002 when both fall on one day.
            Collections.sort(days.get(t), Comparator.comparing((String row) -> row.substring(0, row.indexOf(':'))));
            // A tab with no stored match must show the "no matches" text and nothing else.
            assertEquals(days.get(t).isEmpty() ? asList("no matches") : days.get(t), matchesShown(tab(main, t)));
        }
        ImageView crest = tab(main, 0).findViewById(R.id.iv_competitor1_emblem);
        // The check is on the resource the drawable was created from, not on its pixels.
        assertEquals(R.drawable.emblem_0000, shadowOf(crest.getDrawable()).getCreatedFromResId());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // day starts one day ahead and the loop adds one more before each check. So tab 3 is
        // compared with today plus 2 and tab 5 with today plus 4, formatted as "EE dd MMM" in the
        // default locale.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        for (int t = 3; t < 6; t++) {
            day.add(Calendar.DATE, 1);
            assertEquals(new SimpleDateFormat("EE dd MMM").format(day.getTime()), tabs.getTabAt(t).getText());
        }
    }

    @Test
    public void pullToRefreshShowsTheNewMinuteAndScore() {
        MainActivity main = TestHost.openMatches("1712345602157");
        int t = tabOf(42002);
        // stale rewrites the stored row before the page shows it. A different tab is tapped first
        // (0 when the match is on tab 1, 1 otherwise), so the tap on tab t always changes tabs.
        stale(42002);
        tab(main, t == 1 ? 0 : 1);
        View page = tab(main, t);
        assertEquals(asList("England - Premier League: 20'|Liverpool|Manchester United|0 - 0|"), matchesShown(page));

        // Pulling calls the refresh listener. Afterwards the same page shows 62' and the 1 - 0
        // scores, so the refresh replaced the rewritten row.
        pull(page.findViewById(R.id.swipeRefresh));
        assertEquals(asList("England - Premier League: 62'|Liverpool|Manchester United|1|1 - 0|1 - 0|"), matchesShown(page));
    }

    // A status code the app does not know (20) leaves the rest of the match info
    @Test
    public void aMatchWithAnUnknownStatusShowsItsMinute() {
        MainActivity main = TestHost.openMatches("1712345602157");
        int t = tabOf(42002);
        // The row of 42002 gets a new match_info directly in SQL, as in stale, before its page is
        // shown.
        AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE markets SET"
                + " match_info = '{\"r\":[{\"i\":8,\"n\":20},{\"i\":2,\"s\":\"35\"}]}' WHERE market_id = 42002");
        tab(main, t == 1 ? 0 : 1);
        // Unlike the refreshed row in the test above, this row has no "1|" field, yet it keeps the
        // minute 35'.
        assertEquals(asList("England - Premier League: 35'|Liverpool|Manchester United|1 - 0|1 - 0|"), matchesShown(tab(main, t)));
    }

    @Test
    public void filtersGroupTheDayByLeagueDateOrBetslip() {
        MainActivity main = TestHost.openMatches("1712345602157", "3012345605260");
        // Tab 2, tomorrow, is taken once; the same page view is read again after each filter
        // without tapping the tab again.
        View tomorrow = tab(main, 2);
        follow(main, R.id.fabLeague, "Premier");
        String bayern = "18:30|Bayern Munich|Borussia Dortmund|", chelsea = "20:00|Chelsea|Liverpool|";
        // Following the Premier League adds Chelsea v Liverpool, and with no filter chosen
        // England's group is listed ahead of Germany's.
        assertEquals(asList("England - Premier League: " + chelsea, "Germany - Bundesliga: " + bayern), matchesShown(tomorrow));
        // Option 2, which the short-screen test shows to be "Group by date", puts Germany's row
        // first.
        filter(main, 2);
        assertEquals(asList("Germany - Bundesliga: " + bayern, "England - Premier League: " + chelsea), matchesShown(tomorrow));
        // Under option 3 the titles become the first ten characters of each betslip's code.
        // Bayern's match, held by both betslips, is listed under each, and the followed match sits
        // under "Followed".
        filter(main, 3);
        assertEquals(asList("1712345602: " + bayern, "3012345605: " + bayern, "Followed: " + chelsea), matchesShown(tomorrow));
    }

    @Test
    public void liveFilterKeepsTodaysLiveMatchesOnly() {
        MainActivity main = TestHost.openMatches("1712345609264");
        View today = tab(main, 1);
        // Tab 1 is today, so before any filter it shows 42004 only if that match is stored on
        // today.
        assertEquals(tabOf(42004) == 1 ? asList("Italy - Serie A: " + stored(42004).substring(11, 16) + "|Juventus|Inter|")
                : asList("no matches"), matchesShown(today));
        // After option 5 the today tab shows "no matches" even when 42004 is on it.
        filter(main, 5);
        assertEquals(asList("no matches"), matchesShown(today));

        // MANUAL's code, split the way register splits it, is registered directly through Manager.
        // After the pull, 42003 at 30' shows if it is stored on today.
        assertTrue(Manager.getInstance().registerBetslip("1712345603", 7));
        pull(today.findViewById(R.id.swipeRefresh));
        assertEquals(tabOf(42003) == 1 ? asList("Spain - LaLiga: 30'|Real Madrid|Barcelona|1|0 - 0|")
                : asList("no matches"), matchesShown(today));

        follow(main, R.id.fabLeague, "Premier");   // 42002 is live, 42012 (Arsenal v Manchester United) to come today
        // With the live filter still on, the live Premier League match joins the today list, ahead
        // of LaLiga's.
        assertEquals(asList("England - Premier League: 62'|Liverpool|Manchester United|1|1 - 0|1 - 0|",
                "Spain - LaLiga: 30'|Real Madrid|Barcelona|1|0 - 0|"), matchesShown(tab(main, 1)));
    }

    // A short screen: the user scrolls the filters down and taps "Group by date" (its row view showed a heading)
    @Test
    @Config(qualifiers = "h240dp")
    public void aFilterTakesATapAfterScrollingTheFilters() {
        MainActivity main = TestHost.openMatches();
        // The filter button on MainActivity's menu opens MarketFilterActivity, which TestHost.open
        // returns.
        shadowOf(main).clickMenuItem(R.id.filter_button);
        ListView options = TestHost.open(main, MarketFilterActivity.class).findViewById(R.id.filtersListView);
        // Scrolling by the list's own height pushes the first rows off the 240dp-high screen.
        options.scrollListBy(options.getHeight());
        TestHost.settle();
        // A ListView has children only for its visible rows, so adapter position 2 is child 2
        // minus the first visible position. With row 1 at the top, it is child 1.
        View row = options.getChildAt(2 - options.getFirstVisiblePosition());
        // The second "|" comes from a visible TextView with empty text.
        assertEquals("Group by date||", texts(row));
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the row's centre make a real tap, unlike
        // performItemClick, so the list's own touch handling has to pick the row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            options.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        TestHost.settle();
        assertTrue(((Filter) options.getItemAtPosition(2)).selected);
    }

    @Test
    public void addButtonsFollowALeagueWhoseMatchesJoinTheDaysAndOpenTheTeamSearch() {
        MainActivity main = TestHost.openMatches();
        // Nothing is followed yet, so tomorrow's tab is empty.
        assertEquals(asList("no matches"), matchesShown(tab(main, 2)));
        follow(main, R.id.fabLeague, "Premier");
        assertEquals(asList("England - Premier League: 20:00|Chelsea|Liverpool|"), matchesShown(tab(main, 2)));
        follow(main, R.id.fabLeague, "Bundes", "Premier");   // one search session: follow one, unfollow another
        assertEquals(asList("Germany - Bundesliga: 18:30|Bayern Munich|Borussia Dortmund|"), matchesShown(tab(main, 2)));
        // The service keeps the follows the app sent last, so this also checks that the unfollow
        // reached it.
        assertEquals("{\"Leagues\":[11182],\"Teams\":[]}", service.followed(SignInIdentity.google.id).toString());

        main.findViewById(R.id.fab_expand_menu_button).performClick();
        // The team button opens the same activity; its toolbar title shows it is in team mode.
        main.findViewById(R.id.fabTeam).performClick();
        LeaguesAndTeamsAddActivity teams = TestHost.open(main, LeaguesAndTeamsAddActivity.class);
        assertEquals(main.getString(R.string.title_activity_leagues_and_teams_add_activity_teams),
                ((Toolbar) teams.findViewById(R.id.toolbar)).getTitle());
    }

    // "+", then the league (or team) button; the user searches each query, taps the first result and goes Up
    private static void follow(MainActivity main, int button, String... queries) {
        main.findViewById(R.id.fab_expand_menu_button).performClick();
        main.findViewById(button).performClick();
        LeaguesAndTeamsAddActivity add = TestHost.open(main, LeaguesAndTeamsAddActivity.class);
        for (String query : queries) {
            ((SearchView) ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_button).getActionView()).setQuery(query, true);
            TestHost.settle();
            ListView results = add.findViewById(R.id.lvLeaguesAndTeamsSearchResults);
            // The first result row is tapped at adapter position 0 with id 0. A second tap on an
            // entry already followed unfollows it, as the add-buttons test shows.
            results.performItemClick(results.getChildAt(0), 0, 0);
            TestHost.settle();
        }
        // Up is a menu click on android.R.id.home; handBack and settle follow before MainActivity
        // is read.
        shadowOf(add).clickMenuItem(android.R.id.home);
        TestHost.handBack(main, add);
        TestHost.settle();
    }

    // The user taps day tab `tab`: its page, once shown
    public static View tab(MainActivity main, int tab) {
        ((View) ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).view).performClick();
        // The page is looked up only after settle, once the tap's tab switch has been processed.
        TestHost.settle();
        return page(main.findViewById(R.id.viewPager), tab);
    }

    public static View page(ViewPager pager, int position) {
        // The page is the view of the fragment that the pager's adapter returns for this position;
        // it is null if that fragment has no view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    // The user pulls the list in `swipeRefresh` down: the layout calls its refresh listener
    public static void pull(View swipeRefresh) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefresh, "mListener")).onRefresh();
        TestHost.settle();
    }

    // The toolbar's filter button, a tap on the option at `position`, back: the current page shows the result
    private static void filter(MainActivity main, int position) {
        shadowOf(main).clickMenuItem(R.id.filter_button);
        MarketFilterActivity filters = TestHost.open(main, MarketFilterActivity.class);
        ListView options = filters.findViewById(R.id.filtersListView);
        // getChildAt(position) treats position as a child index, so the option must be on screen
        // with the list at its top; the short-screen test scrolls and converts the index instead.
        options.performItemClick(options.getChildAt(position), position, position);
        // The activity goes back from the filter screen, then handBack and settle run before
        // MainActivity's page is read.
        filters.onBackPressed();
        TestHost.handBack(main, filters);
        TestHost.settle();
    }

    // What a day page shows: "no matches", or "group title: row texts" for each match
    public static List<String> matchesShown(View page) {
        List<String> lines = new ArrayList<>();
        // The "no matches" text and the groups are each read when shown, so a page showing both
        // would list "no matches" and then its rows.
        if (page.findViewById(R.id.tvNoMatchesResults).isShown()) lines.add("no matches");
        RecyclerView groups = page.findViewById(R.id.rcMatches);
        // getChildCount counts only the group views laid out, so groups outside the shown area are
        // not read. Each group's rows come from its lv_markets ListView the same way.
        for (int i = 0; groups.isShown() && i < groups.getChildCount(); i++) {
            ListView rows = groups.getChildAt(i).findViewById(R.id.lv_markets);
            for (int j = 0; j < rows.getChildCount(); j++)
                lines.add(((TextView) groups.getChildAt(i).findViewById(R.id.tv_league)).getText() + ": " + texts(rows.getChildAt(j)));
        }
        return lines;
    }

    // The texts a view shows, in layout order, each followed by "|"
    public static String texts(View view) {
        // A hidden or gone view adds nothing, and neither does anything under it. A visible
        // TextView with empty text adds just "|".
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass, Button included, counts as text.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String texts = "";
        // Views that are neither TextViews nor ViewGroups add nothing; an ImageView, for example,
        // gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    // A stored match's start, "yyyy-MM-dd HH:mm:ss", and the day tab the app puts it on (yesterday 0, today 1, ...)
    public static String stored(int marketId) {
        // getMarketById gives null for a match that is not stored, as AppDatabaseHelperTest
        // asserts, so this call then throws a NullPointerException.
        return AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getMarketById(String.valueOf(marketId)).getStart_Date();
    }

    public static int tabOf(int marketId) {
        // The result is the number of days from today to the stored date, plus 1. A match stored
        // tomorrow gives 2, and one stored yesterday gives 0.
        return 1 + (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(stored(marketId).substring(0, 10)));
    }

    // The match as the app stored it 40 minutes earlier: first half, 20', 0:0
    public static void stale(int marketId) {
        // marketId goes into the SQL as a number; if no row is stored for it, the update changes
        // nothing.
        AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE markets SET minute = 20,"
                + " match_info = '{\"r\":[{\"i\":8,\"n\":6},{\"i\":2,\"s\":\"20\"}]}', match_result = '[{\"t\":\"LV\",\"v\":\"0:0\"}]'"
                + " WHERE market_id = " + marketId);
    }
}
