/*
 * Opens the details of a match by tapping its row on the Matches screen, then reads the header and
 * the pages shown under the tabs. The live events page lists status rows, goals, cards and halves.
 * A pull to refresh on that page must bring the header and the events up to what the service now
 * serves. The betslips page lists every stored betslip that holds the match, and tapping one opens
 * its details. Row contents are compared as strings in which each text is followed by a bar.
 */
package com.bellevik.mbc.MarketDetails;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bellevik.mbc.markets.MatchesTest.page;
import static com.bellevik.mbc.markets.MatchesTest.pull;
import static com.bellevik.mbc.markets.MatchesTest.stale;
import static com.bellevik.mbc.markets.MatchesTest.tab;
import static com.bellevik.mbc.markets.MatchesTest.tabOf;
import static com.bellevik.mbc.markets.MatchesTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Match details, opened by a tap on a match of the Matches screen
@RunWith(RobolectricTestRunner.class)
public class MarketDetailsTest extends TestHost {

    // An ended match: its status first, then goals (with the score after each), cards and the halves, latest first
    @Test
    public void detailsShowTheHeaderAndTheLiveEventsLatestFirst() {
        MarketDetailsActivity details = openDetails(TestHost.openMatches("1712345601042"), 0, "Arsenal");
        // The empty field between the scores shows that blank texts still add a bar.
        assertEquals("Arsenal|FT|2 - 1|1 - 0|Chelsea|", texts(details.findViewById(R.id.headerContainer)));
        assertEquals(asList("ENDED|", "Odegaard|81'|2:1|", "1:1|58'|Palmer|", "2nd Half|", "40'||Caicedo|", "Saka|23'|1:0|",
                "1st Half|"), liveRows(details));
    }

    @Test
    public void pullToRefreshUpdatesHeaderAndLiveEvents() {
        MainActivity main = TestHost.openMatches("1712345602157");
        // With the stored data of 42002 made stale first, the page opens on minute 20 with 0 - 0
        // and only the first-half row, before any refresh.
        stale(42002);
        MarketDetailsActivity details = openDetails(main, tabOf(42002), "Liverpool");
        assertEquals("Liverpool|20'|0 - 0||Manchester United|", texts(details.findViewById(R.id.headerContainer)));
        assertEquals(asList("1st Half|"), liveRows(details));

        // The refresh view of page 0 is pulled, and afterwards the header must show minute 62 and
        // the events of both halves.
        pull(page(details.findViewById(R.id.viewPager), 0).findViewById(R.id.swipeRefreshMarketDetails));
        assertEquals("Liverpool|62'|1 - 0|1 - 0|Manchester United|", texts(details.findViewById(R.id.headerContainer)));
        assertEquals(asList("60'|Mount|Eriksen|", "2nd Half|", "44'||Casemiro|", "Salah|17'|1:0|", "1st Half|"), liveRows(details));
    }

    @Test
    public void betslipsPageListsTheBetslipsHoldingTheMatchAndOpensOne() {
        MarketDetailsActivity details = openDetails(TestHost.openMatches("1712345602157", "3012345605260"), 2, "Bayern Munich");
        ((View) ((TabLayout) details.findViewById(R.id.tabLayout)).getTabAt(1).view).performClick();
        TestHost.settle();
        ListView betslips = page(details.findViewById(R.id.viewPager), 1).findViewById(R.id.lvBetslips);
        assertEquals(2, betslips.getChildCount());
        // The bars are escaped so the regex matches them literally. The middle part is left open,
        // and the line count, stake and maximum payout are pinned.
        assertTrue(texts(betslips.getChildAt(0)).matches("1712345602\\|.*\\|Lines:\\|2\\|Stake:\\|5.00\\|Max payout:\\|17.76\\|"));
        assertTrue(texts(betslips.getChildAt(1)).matches("3012345605\\|.*\\|Lines:\\|1\\|Stake:\\|4.00\\|Max payout:\\|6.40\\|"));

        // Clicks the second row, position 1, which must open the second betslip.
        betslips.performItemClick(betslips.getChildAt(1), 1, 1);
        BetslipDetailsActivity betslip = TestHost.open(details, BetslipDetailsActivity.class);
        // The id shown is the bar code without its last three digits, so 3012345605260 is shown as
        // 3012345605.
        assertEquals("3012345605", ((TextView) betslip.findViewById(R.id.tvMaltaId)).getText().toString());
    }

    // The user taps the match of team `home` on day tab `tab` (coming from another tab, the page shows what is stored)
    private static MarketDetailsActivity openDetails(MainActivity main, int tab, String home) {
        // Picks a different tab first, so the target tab is always reached by a switch. For tab 1
        // it goes through tab 0; for tab 0 or 2 it goes through tab 1.
        tab(main, tab == 1 ? 0 : 1);
        // Only rows currently laid out are searched, because the loops use the child counts of the
        // recycler and of each group's list.
        RecyclerView groups = tab(main, tab).findViewById(R.id.rcMatches);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ListView rows = groups.getChildAt(g).findViewById(R.id.lv_markets);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (texts(rows.getChildAt(i)).contains("|" + home + "|")) {
                    rows.performItemClick(rows.getChildAt(i), i, i);
                    return TestHost.open(main, MarketDetailsActivity.class);
                }
        }
        // Fails the test when no visible row holds the team.
        throw new AssertionError(home + " is not shown");
    }

    // The rows of the live data page, read as the user scrolls down through them page by page
    private static List<String> liveRows(MarketDetailsActivity details) {
        ListView list = page(details.findViewById(R.id.viewPager), 0).findViewById(R.id.lvLiveData);
        // The array has one slot per adapter item. Each item is stored at its absolute position,
        // so rows seen on two scrolled pages are simply written again.
        String[] rows = new String[list.getCount()];
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) rows[list.getFirstVisiblePosition() + i] = texts(list.getChildAt(i));
            // Stops once the last item is on screen; otherwise it scrolls by one list height and
            // reads the new children.
            if (list.getLastVisiblePosition() == list.getCount() - 1) return asList(rows);
            list.scrollListBy(list.getHeight());
        }
    }
}
