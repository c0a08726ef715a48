/*
 * Checks AppDatabaseHelper's betslip, match and log queries against data that enters the way the
 * app brings it in. setUp signs in through TestHost before it takes the Manager and
 * AppDatabaseHelper singletons, so each test starts with a signed-in user, and the log test can
 * count on the requests that sign-in logged. Betslips arrive through manager.registerBetslip (the
 * register helper) or through linkAccounts, which pulls the linked history. The tests then query
 * with filter lists shaped like the betslip pages' own and compare the returned barcodes, in
 * order, through codes. The date bounds come from stored placed dates via day, read before
 * anything is trashed.
 */
package com.bellevik.mbc.database;

import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The rules of AppDatabaseHelper the jobs rest on, on betslips and matches registered through the MBC service replacement
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest extends TestHost {

    /**
     * register splits each of these after its tenth character: WON gives
     * registerBetslip("1712345601", 42), since "042" parses to 42, and MANUAL gives ("1712345603",
     * 7).
     */
    private static final String WON = "1712345601042", PLACED = "1712345602157", MANUAL = "1712345603007", LOST = "1712345604318";
    // The status codes BetslipsFragment puts first in the filter list of the settled page and of the other pages
    private static final String[] SETTLED = {"3", "10", "4", "50", "20", "40", "30"};
    /**
     * ALL holds the seven codes of SETTLED with "2" ahead of them.
     */
    private static final String[] ALL = {"2", "3", "10", "4", "50", "20", "40", "30"};

    private Manager manager;
    private AppDatabaseHelper db;

    @Before
    public void setUp() {
        TestHost.signIn();
        manager = Manager.getInstance();
        db = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * assertTrue fails the test at the first code that registerBetslip rejects, so the codes after
     * it are not registered.
     */
    private void register(String... barCodes) {
        for (String b : barCodes)
            assertTrue(manager.registerBetslip(b.substring(0, 10), Integer.parseInt(b.substring(10))));
    }

    // A page's filter list as BetslipsFragment builds it: [statusCodes..., ("manual"), from, to]
    private static ArrayList<String> filters(String[] statuses, boolean manual, String from, String to) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before add. For
        // example, filters(new String[]{"10"}, true, from, to) gives ["10", "manual", from, to],
        // with the two dates last.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(statuses));
        if (manual) list.add("manual");
        list.add(from);
        list.add(to);
        return list;
    }

    /**
     * The barcodes keep the order of the query's result, so the assertEquals calls on these lists
     * check order as well as membership.
     */
    private static ArrayList<String> codes(ArrayList<Betslip> betslips) {
        ArrayList<String> codes = new ArrayList<>();
        for (Betslip b : betslips) codes.add(b.getInvoice().getBarCode());
        return codes;
    }

    private String day(String barCode) {
        // The first ten characters of the placed date serve as a day bound. getBetslipByBarCode
        // gives null for a trashed betslip, as favouritesTrashAndRestore asserts, so call this
        // before the betslip is trashed.
        return db.getBetslipByBarCode(barCode).getAdditionalDetails().getPlacedDate().substring(0, 10);
    }

    @Test
    public void betslipPagesFilterByStatusManualAndDate() {
        User user = manager.getCurrentUser();
        // The username is set on the current user object, which is then passed to linkAccounts
        // together with the password.
        user.setUsername("jdoe");
        assertTrue(manager.linkAccounts(user, "goal2024", false));   // WON, PLACED, LOST come in from the history
        register(MANUAL);
        // WON's day starts the range and MANUAL's day ends it; the full-range lists below begin
        // with MANUAL and end with WON.
        String from = day(WON), to = day(MANUAL);

        // placed page: [from, to, ("manual")]
        assertEquals(Arrays.asList(MANUAL, PLACED), codes(db.getPlacedBetslips(new ArrayList<>(Arrays.asList(from, to)))));
        // Only MANUAL was registered by hand, while PLACED came in through the linked history, so
        // adding "manual" drops PLACED.
        assertEquals(Arrays.asList(MANUAL), codes(db.getPlacedBetslips(new ArrayList<>(Arrays.asList(from, to, "manual")))));
        // settled page
        assertEquals(Arrays.asList(LOST, WON), codes(db.getBetslipsByStatus(filters(SETTLED, false, from, to))));
        // MANUAL, the one hand-registered betslip, is not among the settled ones, so settled plus
        // "manual" leaves nothing.
        assertTrue(db.getBetslipsByStatus(filters(SETTLED, true, from, to)).isEmpty());
        // all page: every status, one status (won brings refunded ones), manual only, one day
        assertEquals(Arrays.asList(MANUAL, PLACED, LOST, WON), codes(db.getBetslipsInRange(filters(ALL, false, from, to))));
        assertEquals(Arrays.asList(WON), codes(db.getBetslipsInRange(filters(new String[]{"10", "4", "50"}, false, from, to))));
        assertEquals(Arrays.asList(MANUAL), codes(db.getBetslipsInRange(filters(ALL, true, from, to))));
        // Using from as both bounds gives just the day WON was placed on; PLACED, although inside
        // the full range, is not on that day.
        ArrayList<String> oneDay = codes(db.getBetslipsInRange(filters(ALL, false, from, from)));
        assertTrue(oneDay.contains(WON));
        assertFalse(oneDay.contains(PLACED));
    }

    @Test
    public void favouritesTrashAndRestore() {
        register(WON, PLACED, MANUAL);
        String from = day(WON), to = day(MANUAL);
        db.markBetslipsFavorite(new String[]{WON, MANUAL});
        db.unmarkBetslipsFavorite(new String[]{WON});
        // MANUAL keeps its favourite mark after WON loses its own, so the favourites list holds
        // MANUAL alone.
        assertEquals(Arrays.asList(MANUAL), codes(db.getFavoriteBetslips(filters(ALL, false, from, to))));

        // Trashing MANUAL moves it to the deleted list and takes it out of the range list, the
        // favourites list and the barcode lookup, as the next four assertions check.
        assertTrue(db.softDeleteBetslips(new String[]{MANUAL}));
        assertEquals(Arrays.asList(MANUAL), codes(db.getDeletedBetslips(filters(ALL, false, from, to))));
        assertEquals(Arrays.asList(PLACED, WON), codes(db.getBetslipsInRange(filters(ALL, false, from, to))));
        assertTrue(db.getFavoriteBetslips(filters(ALL, false, from, to)).isEmpty());
        assertNull(db.getBetslipByBarCode(MANUAL));

        assertTrue(db.restoreBetslips(new String[]{MANUAL}));
        assertTrue(db.getDeletedBetslips(filters(ALL, false, from, to)).isEmpty());
        assertEquals(Arrays.asList(MANUAL, PLACED, WON), codes(db.getBetslipsInRange(filters(ALL, false, from, to))));
        assertFalse(db.isBetslipFavorite(MANUAL));   // the trash took the favourite mark away
    }

    @Test
    public void searchFindsByMaltaIdOrMatchButNotByPin() {
        register(PLACED, MANUAL);
        // "12345603" lies inside MANUAL's first ten characters and not inside PLACED's, so MANUAL
        // is the one match.
        assertEquals(Arrays.asList(MANUAL), codes(db.searchBetslips("12345603")));
        // Both betslips hold a Liverpool match, and the lower-case query still finds them.
        assertEquals(Arrays.asList(MANUAL, PLACED), codes(db.searchBetslips("liverpool")));
        // "007" is the part of MANUAL's code that register passes as the number, and the search
        // does not reach it.
        assertTrue(db.searchBetslips("007").isEmpty());

        db.softDeleteBetslips(new String[]{MANUAL});
        assertEquals(Arrays.asList(PLACED), codes(db.searchBetslips("liverpool")));
        // getBetslipIds, asked for today's date, also leaves out the trashed MANUAL.
        assertEquals(Arrays.asList(PLACED), db.getBetslipIds(DateFormats.isoDate.format(new Date()), false));
    }

    @Test
    public void deletingBetslipsKeepsTheMatchesOfOtherBetslipsAndOfFollows() {
        register(WON, LOST, MANUAL);   // WON and LOST share 42001; MANUAL holds 42003, 42004 (Serie A), 42006
        assertTrue(manager.registerSchedule(new ArrayList<>(Collections.singletonList(11886L)),
                GetLeagueOrTeamRequest.eApplicationObjectType.League));   // follows Serie A: 42004, 42008

        // 42003 and 42006 belonged to MANUAL alone and go with it. 42004 stays because the
        // followed league still holds it, and so does 42008, which no betslip holds.
        assertTrue(db.deleteBetslipsById(new String[]{MANUAL}));
        assertNull(db.getMarketById("42003"));
        assertNull(db.getMarketById("42006"));
        assertNotNull(db.getMarketById("42004"));
        assertNotNull(db.getMarketById("42008"));

        // 42001 is held by both WON and LOST, so it survives the first deletion and goes with the
        // second.
        assertTrue(db.deleteBetslipsById(new String[]{WON}));
        assertNotNull(db.getMarketById("42001"));
        assertTrue(db.deleteBetslipsById(new String[]{LOST}));
        assertNull(db.getMarketById("42001"));
        assertNotNull(db.getMarketById("42008"));

        register(PLACED);   // none of its matches linked to it: deleting it removes no link
        // The links of PLACED are removed directly in SQL. deleteBetslipsById then finds no match
        // to drop for it, must still return true, and must leave the followed 42008 in place.
        db.getWritableDatabase().execSQL("DELETE FROM betslip_market WHERE betslip_id = '" + PLACED + "'");
        assertTrue(db.deleteBetslipsById(new String[]{PLACED}));
        assertNotNull(db.getMarketById("42008"));
    }

    // One match's start came in another form: the other matches are stored
    @Test
    public void aMatchWhoseStartCameInAnotherFormLeavesTheOthersStored() {
        ArrayList<Market> markets = manager.getMarketDetails(new ArrayList<>(Arrays.asList(42002L, 42005L)), 1, false);
        // markets.get(0) is taken as 42002, the first id asked for. Its start is rewritten in a
        // yyyy-MM-dd HH:mm:ss form before the list goes to insertMarkets with an empty map.
        markets.get(0).setStart_Date("2024-05-01 15:00:00");
        db.insertMarkets(markets, new HashMap<String, ArrayList<String>>());
        // 42005 must still be stored and must read back with its home team.
        assertEquals("Bayern Munich", db.getMarketById("42005").getCompetitor1Name());
    }

    @Test
    public void logsByCategoryDeletedOldAndCleared() {
        String[] every = {MyLog.ERROR, MyLog.WARNING, MyLog.INFORMATION};
        assertFalse(db.getLogsByCategory(new String[]{MyLog.INFORMATION}).isEmpty());   // the sign-in's requests
        db.insertLog(MyLog.CreateErrorLog("failed"));
        db.insertLog(MyLog.CreateWarningLog("empty"));
        // This entry's date lies far before now, so clearOldLogs removes it further down, while
        // the warning stays.
        db.insertLog(new MyLog(0, "2000-01-01 10:00:00", MyLog.ERROR, "old"));

        ArrayList<MyLog> errors = db.getLogsByCategory(new String[]{MyLog.ERROR});
        // "old" was inserted after "failed" but comes second, so the list does not follow
        // insertion order.
        assertEquals("failed", errors.get(0).getMessage());
        assertEquals("old", errors.get(1).getMessage());
        // Three entries: the two errors and the warning. The sign-in's information logs are not
        // asked for.
        assertEquals(3, db.getLogsByCategory(new String[]{MyLog.ERROR, MyLog.WARNING}).size());

        // deleteLogs takes ids as strings. Removing "failed" leaves "old" at the head of the
        // errors.
        db.deleteLogs(new String[]{String.valueOf(errors.get(0).getId())});
        assertEquals("old", db.getLogsByCategory(new String[]{MyLog.ERROR}).get(0).getMessage());
        // clearOldLogs takes away "old", the last error left, and keeps the warning.
        db.clearOldLogs();
        assertTrue(db.getLogsByCategory(new String[]{MyLog.ERROR}).isEmpty());
        assertEquals(1, db.getLogsByCategory(new String[]{MyLog.WARNING}).size());
        // clearLogs empties every category, including the sign-in's information logs.
        db.clearLogs();
        assertTrue(db.getLogsByCategory(every).isEmpty());
    }
}
