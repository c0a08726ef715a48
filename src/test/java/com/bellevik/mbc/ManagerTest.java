/*
 * Signs in once before each test, then drives one Manager call against the service. It reads the
 * outcome from the app's database, from the service's own records and from the latest toast.
 * Several tests first link the account or register betslips, so that later calls have stored
 * betslips and matches to work on. Small helpers read toasts and string resources, link with a
 * given username and password, and collect log messages of one category.
 */
package com.bellevik.mbc;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest.IdAndType;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.bellevik.mbc.TestHost.ACCOUNT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Each Manager job against the MBC service replacement, checked in the app's database through AppDatabaseHelper
@RunWith(RobolectricTestRunner.class)
public class ManagerTest extends TestHost {

    /**
     * The user that signIn returns before each test; its device token must match what was stored
     * and what was sent.
     */
    private User user;
    private Manager manager;
    private AppDatabaseHelper db;

    /**
     * Runs before every test, so each one starts with a user who is signed in but not linked
     * (isLoggedIn is 0).
     */
    @Before
    public void setUp() {
        user = TestHost.signIn();
        manager = Manager.getInstance();
        db = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Idles the main looper so that any toast posted by the call under test is shown before the
     * latest one is read.
     */
    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Links the current user under the given username. It returns linkAccounts' result, which is
     * true only when the service accepts the password.
     */
    private boolean link(String username, String password) {
        User current = manager.getCurrentUser();
        current.setUsername(username);
        return manager.linkAccounts(current, password, false);
    }

    /**
     * Gathers only the message texts of one log category, so assertions can look for a single
     * exact line.
     */
    private ArrayList<String> logs(String category) {
        ArrayList<String> messages = new ArrayList<>();
        for (MyLog log : db.getLogsByCategory(new String[]{category})) messages.add(log.getMessage());
        return messages;
    }

    @Test
    public void registerCustomerStoresTheSignedInUser() {
        User stored = db.getCurrentUser();
        assertEquals("Jane Doe", stored.getFullName());
        assertEquals("jane.doe@example.com", stored.getEmail());
        assertEquals(user.getDeviceToken(), stored.getDeviceToken());
        assertEquals(0, stored.isLoggedIn());
        assertNull(stored.getImageByteArray());
        assertTrue(db.updateBettingHistoryLastCheckDate(null));   // its betting history row exists
        // The service keeps the customer record it was sent under the test account, so the
        // registration payload can be checked as well.
        JsonObject sent = service.customer(ACCOUNT);
        assertEquals("Jane Doe", sent.get("FullName").getAsString());
        assertEquals(user.getDeviceToken(), sent.get("DeviceToken").getAsString());
    }

    @Test
    public void linkAccountsOnlyWithTheRightPasswordImportsTheHistory() {
        // A wrong password must leave everything untouched: there is no link on the service, no
        // imported betslip, and the user is still not logged in.
        assertFalse(link("jdoe", "wrong"));
        assertEquals("Wrong username or password", toast());
        assertNull(service.linkedAccount(ACCOUNT));
        assertFalse(db.betslipExists("1712345601042"));
        assertEquals(0, db.getCurrentUser().isLoggedIn());

        assertTrue(link("jdoe", "goal2024"));
        assertEquals(string(africabet.zimbabwe.mbc.R.string.accounts_linked), toast());
        assertEquals("jdoe", service.linkedAccount(ACCOUNT));
        User stored = db.getCurrentUser();
        assertEquals(1, stored.isLoggedIn());
        assertEquals("jdoe", stored.getUsername());
        // The imported betslips count as history, not as manual entries, unlike the ones added by
        // registerBetslip.
        for (String barCode : new String[]{"1712345601042", "1712345602157", "1712345604318"}) {
            assertTrue(db.betslipExists(barCode));
            assertFalse(db.isBetslipManuallyInserted(barCode));
        }
        assertFalse(db.betslipExists("1712345603007"));
        assertFalse(db.betslipExists("1712345610530"));   // its history also holds a betslip without invoice
        // Match 42001 is shared by two imported betslips, and each of them is stored against it.
        assertEquals(2, db.getBetslipsByMarketId("42001").size());
        assertEquals("Liverpool v Manchester United", db.getMarketById("42002").getMarketName());
        assertNotNull(db.getBettingHistoryLastCheckDate());
    }

    /**
     * The stored bar code is the given id followed by the number in three digits, so 1712345603
     * with 7 becomes 1712345603007.
     */
    @Test
    public void registerBetslipStoresAKnownBetslipWithItsMatches() {
        assertTrue(manager.registerBetslip("1712345603", 7));
        assertEquals(Collections.singleton("1712345603007"), service.registeredBetslips(ACCOUNT));
        assertTrue(db.isBetslipManuallyInserted("1712345603007"));
        // The betslip must be stored with the status id that the service sent.
        assertEquals(2, db.getBetslipByBarCode("1712345603007").getAdditionalDetails().getBetSlipStatusId());
        for (String marketId : new String[]{"42003", "42004", "42006"})
            assertEquals("1712345603007", db.getBetslipsByMarketId(marketId).get(0).getInvoice().getBarCode());
        assertEquals("Juventus", db.getMarketById("42004").getCompetitor1Name());

        // A bar code the service doesn't know returns false. It shows the server's message as a
        // toast and writes that message to the error log with its source prefix.
        assertFalse(manager.registerBetslip("1712345699", 1));
        assertEquals("Betslip not found", toast());
        assertFalse(db.betslipExists("1712345699001"));
        assertTrue(logs(MyLog.ERROR).contains("[MBCRegisterBetslip SERVER] RegisterBetslip: Betslip not found"));
    }

    /**
     * Two betslips are registered so that matches held by both can be told apart from matches held
     * by only one of them.
     */
    @Test
    public void unRegisterBetslipsDeletesTheManualBetslipAndTheMatchesOnlyItHeld() {
        assertTrue(manager.registerBetslip("1712345603", 7));
        assertTrue(manager.registerBetslip("1712345602", 157));

        // Unregistering 1712345603007 must remove it on the service and locally. Its matches 42003
        // and 42006 go with it, while 42005 stays because the remaining betslip still holds it.
        assertTrue(manager.unRegisterBetslips(new String[]{"1712345603007"}));
        assertEquals(string(africabet.zimbabwe.mbc.R.string.manually_betslips_deleted), toast());
        assertEquals(Collections.singleton("1712345602157"), service.registeredBetslips(ACCOUNT));
        assertFalse(db.betslipExists("1712345603007"));
        assertNull(db.getMarketById("42003"));
        assertNull(db.getMarketById("42006"));
        assertTrue(db.betslipExists("1712345602157"));
        assertNotNull(db.getMarketById("42005"));
    }

    @Test
    public void getBettingHistoryBringsTheBetslipsChangedSinceTheLastCheck() {
        // Before linking, the service answers with an error, so no last-check date may be stored.
        manager.getBettingHistory(false, false);   // not linked yet: the service answers an error
        assertNull(db.getBettingHistoryLastCheckDate());
        assertTrue(link("jdoe", "goal2024"));
        // The betslip is deleted locally and another one is settled on the service, so the next
        // fetch shows which changes come back.
        db.deleteBetslipsById(new String[]{"1712345604318"});
        service.settleBetslip("1712345602157", 10, 17.76);

        // The first element of the returned array must be true when the fetch succeeds.
        assertTrue(manager.getBettingHistory(false, false)[0]);
        assertEquals(10, db.getBetslipByBarCode("1712345602157").getAdditionalDetails().getBetSlipStatusId());
        assertFalse(db.betslipExists("1712345604318"));   // unchanged since the last check
        // These are the filter arguments passed to getBetslipsByStatus; two stored betslips must
        // match them.
        ArrayList<String> won = new ArrayList<>(Arrays.asList("10", "4", "50", "2000-01-01", "2999-12-31"));
        assertEquals(2, db.getBetslipsByStatus(won).size());
    }

    @Test
    public void getMarketDetailsReturnsTheServedMatches() {
        // Matches come back in the order they were asked for: 42002 is live, and 42005 is the
        // second entry.
        ArrayList<Market> markets = manager.getMarketDetails(new ArrayList<>(Arrays.asList(42002L, 42005L)), 1, false);
        assertEquals(2, markets.size());
        assertTrue(markets.get(0).is_Live());
        assertEquals("Bayern Munich", markets.get(1).getCompetitor1Name());

        // An id the service doesn't serve gives an empty list, not null.
        assertTrue(manager.getMarketDetails(new ArrayList<>(Collections.singletonList(49999L)), 1, false).isEmpty());
        ArrayList<Long> many = new ArrayList<>(Arrays.asList(42002L, 42005L));   // a request body over 8 KB
        // Adding 2000 five-digit ids, each about six characters with its separator, makes the body
        // about 12000 bytes. Both values of the last flag must still return the two known matches.
        for (long id = 50000; id < 52000; id++) many.add(id);
        assertEquals(2, manager.getMarketDetails(many, 1, false).size());
        assertEquals(2, manager.getMarketDetails(many, 1, true).size());
        // At least one of the calls above gets an empty list back and must log it as a warning.
        assertTrue(logs(MyLog.WARNING).contains("[MBCGetMarketDetails SERVER] Empty market list"));
    }

    @Test
    public void getMarketUpdatesRefreshesTheStartedMatches() {
        assertTrue(manager.registerBetslip("1712345602", 157));
        // Registering both betslips puts the ended match 42001 and the running match 42002 among
        // the current market ids, in ascending order.
        assertTrue(manager.registerBetslip("1712345601", 42));   // 42001 ended yesterday
        assertEquals(Arrays.asList(42001L, 42002L), db.getCurrentMarketIds());
        // Every row gets a flipped is_live, status 1, and no result or end date. Only values that
        // getMarketUpdates writes back can then match the later assertions.
        db.getWritableDatabase().execSQL("UPDATE markets SET is_live = 1 - is_live, status_id = 1, match_result = NULL, end_date = NULL");

        assertTrue(manager.getMarketUpdates(false));
        Market live = db.getMarketById("42002");
        assertTrue(live.is_Live());
        assertEquals(2, live.getStatus_Id());
        assertEquals("1 - 0", live.getLiveScore());
        assertTrue(db.getMarketById("42005").is_Live());   // not started: left as it was
        assertNotNull(DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT end_date FROM markets WHERE market_id = 42001", null));   // ended: its end date is stored
    }

    @Test
    public void registerScheduleStoresTheLeaguesMatchesOfTheComingDays() {
        // Registers the schedule of league 1487. Only its matches of the coming days are stored; a
        // match a week away and a match of another league are not.
        assertTrue(manager.registerSchedule(new ArrayList<>(Collections.singletonList(1487L)),
                GetLeagueOrTeamRequest.eApplicationObjectType.League));
        for (String marketId : new String[]{"42001", "42006", "42007"})
            assertEquals("Premier League", db.getMarketById(marketId).getTournamentName());
        assertNull(db.getMarketById("42011"));   // a week away
        assertNull(db.getMarketById("42003"));   // another league
    }

    @Test
    public void searchLeaguesOrTeamsFindsByPartOfTheName() {
        // The object type filters the search: the upper-case fragment finds one team, and the same
        // letters as a league find nothing.
        ArrayList<LeagueOrTeam> found = manager.searchLeaguesOrTeams("CHEL", GetLeagueOrTeamRequest.eApplicationObjectType.Team);
        assertEquals(1, found.size());
        assertEquals(2519, found.get(0).getTeamTranslationId());
        assertFalse(found.get(0).equals(new LeagueOrTeam()));   // one whose sport, list output and name are missing
        assertTrue(manager.searchLeaguesOrTeams("chel", GetLeagueOrTeamRequest.eApplicationObjectType.League).isEmpty());
    }

    @Test
    public void getLeaguesOrTeamsReturnsTheAskedIdsAndTypes() {
        // Three id-and-type pairs are asked for, but only two come back, in the order asked. The
        // pair (513, 3) gives nothing.
        ArrayList<LeagueOrTeam> found = manager.getLeaguesOrTeams(new ArrayList<>(Arrays.asList(
                new IdAndType(487, 3), new IdAndType(513, 4), new IdAndType(513, 3))));
        assertEquals(2, found.size());
        assertEquals("Premier League", found.get(0).getName());
        assertEquals("Arsenal", found.get(1).getName());
    }

    @Test
    public void registerLeaguesAndTeamsSendsTheFollows() {
        // Follows are stored from search results, so the ids sent are those the search returned,
        // not the text that was searched for.
        db.insertFollowedLeagues(manager.searchLeaguesOrTeams("serie", GetLeagueOrTeamRequest.eApplicationObjectType.League));
        db.insertFollowedTeams(manager.searchLeaguesOrTeams("arsenal", GetLeagueOrTeamRequest.eApplicationObjectType.Team));
        db.insertFollowedTeams(manager.searchLeaguesOrTeams("inter", GetLeagueOrTeamRequest.eApplicationObjectType.Team));

        assertTrue(manager.registerLeaguesAndTeams());
        JsonObject followed = service.followed(ACCOUNT);
        // The followed ids are sent as JSON arrays: one league, and two teams in the order they
        // were inserted.
        assertEquals("[11886]", followed.get("Leagues").toString());
        assertEquals("[2513,23166]", followed.get("Teams").toString());
    }

    @Test
    public void registerNotificationPreferencesSendsTheSettings() {
        // commit writes synchronously, so the next call reads both switches as off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notifications_betslips_won", false).putBoolean("notifications_matches", false).commit();

        assertTrue(manager.registerNotificationPreferences());
        JsonObject sent = service.notificationPreferences(ACCOUNT);
        assertFalse(sent.get("Won_Betslip").getAsBoolean());
        assertTrue(sent.get("Lost_Betslip").getAsBoolean());
        // Goals was never changed, yet it is sent as false because its master switch for matches
        // is off. The lost-betslip switch keeps its value because its master stays on.
        assertFalse(sent.get("Receive_Matches_Notifications").getAsBoolean());
        assertFalse(sent.get("Goals").getAsBoolean());
    }

    @Test
    public void unlinkAccountsDropsTheImportedBetslipsOnly() {
        // The linked history and one manual betslip are both present, so unlinking can be checked
        // to remove only the history.
        assertTrue(link("jdoe", "goal2024"));
        assertTrue(manager.registerBetslip("1712345603", 7));

        assertTrue(manager.unlinkAccounts(manager.getCurrentUser()));
        assertEquals(string(africabet.zimbabwe.mbc.R.string.accounts_unlinked), toast());
        assertNull(service.linkedAccount(ACCOUNT));
        assertEquals(0, db.getCurrentUser().isLoggedIn());
        // The imported betslip and its match 42001 are gone, while the manual betslip and its
        // match 42004 remain.
        assertFalse(db.betslipExists("1712345601042"));
        assertNull(db.getMarketById("42001"));
        assertTrue(db.betslipExists("1712345603007"));
        assertNotNull(db.getMarketById("42004"));
    }
}
