/*
 * Drives the app's push handling under Robolectric against the stub service that TestHost
 * provides. Each test builds a RemoteMessage from key/value pairs and hands it to a freshly
 * created MyFirebaseMessagingService. It then checks the posted notifications, the local database
 * or the calls the service recorded. Match events (type 2), betslip events (type 1), silent
 * refreshes and the schedule request (type 4) are covered, along with
 * MyFirebaseInstanceIDService's token upload. The static goalIds list on the messaging service
 * outlives a single test, so it is cleared before each one.
 */
package com.bellevik.mbc.FCM;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest.eApplicationObjectType;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import africabet.zimbabwe.mbc.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Firebase's part: a RemoteMessage with the service's data handed to the messaging service, a token refresh to the
// instance id service
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends TestHost {

    /**
     * Robolectric's application for the running test. The notification manager below is taken from
     * it so that its shadow can list what the services posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // goalIds is static, so without this it could carry ids added by earlier tests into the
        // exact list comparison in silentPushesRefreshTheStoredData.
        MyFirebaseMessagingService.goalIds.clear();
    }

    // A push as Firebase delivers it: the NotificationData fields as strings
    private void push(String... keysAndValues) {
        // Pairs are read two at a time: push("a","1","b","2") yields {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last
        // value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is built and created for every push, so nothing held by one
        // service object carries over; only static state such as goalIds does.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private void matchEvent(String eventType, String translationId) {
        // Without the cancel, the previous event's notification would still be listed and
        // posted()'s single-notification assertion could fail.
        notifications.cancelAll();      // each event is its own notification
        push("notificationType", "2", "eventType", eventType, "translationId", translationId, "competitor1", "Arsenal",
                "competitor2", "Chelsea", "score", "2:0", "minute", "70", "playerName", "Saka", "isSilent", "false");
    }

    // the one notification showing
    private Notification posted() {
        // Read from the Robolectric shadow. It fails unless exactly one notification is active, so
        // callers must cancel or replace earlier ones first.
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String title(Notification n) {
        // Throws NullPointerException if the notification carries no title extra.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static Intent opens(Notification n) {
        // The shadow of the content PendingIntent keeps the Intent it was built from, which shows
        // which activity a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private void followPremierLeague() {
        Manager manager = Manager.getInstance();
        // Searches the service for leagues matching the text and stores every result as followed
        // in the local database.
        AppDatabaseHelper.getInstance(app).insertFollowedLeagues(manager.searchLeaguesOrTeams("Premier", eApplicationObjectType.League));
    }

    @Test
    public void matchEventsPostTheirNotifications() {
        TestHost.signIn("m1");
        followPremierLeague();
        // Registers the followed leagues' schedule before any event arrives, so the pushed match
        // is stored; the tap check below relies on that stored match.
        Manager.getInstance().registerSchedule(AppDatabaseHelper.getInstance(app).getFollowedLeagueTranslationIds(), eApplicationObjectType.League);

        matchEvent("Goal", "42001");
        Notification goal = posted();
        // The title is built from the minute, the event type and the player: minute 70 and a Goal
        // give "70' Goal " followed by the player name.
        assertEquals("70' Goal Saka", title(goal));
        assertEquals("Arsenal 2:0 Chelsea", goal.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_soccerball, goal.getSmallIcon().getResId());
        // posted to the app's channel (SDK 26+: the channel, not the ringtone/vibrate settings, decides the alert)
        assertNotNull(notifications.getNotificationChannel(goal.getChannelId()));

        // Each pair is an event type and its expected title. Only the red card carries minute and
        // player, while the whistle events show a fixed title; icons[] lines up with it index by
        // index.
        String[][] events = {{"Red card", "70' Red Card Saka"}, {"1st half", "Match Started"}, {"Halftime", "Halftime"}, {"Ended", "Match Ended"}};
        int[] icons = {R.drawable.notification_card, R.drawable.notification_whistle, R.drawable.notification_whistle, R.drawable.notification_whistle};
        for (int i = 0; i < events.length; i++) {
            matchEvent(events[i][0], "42001");
            assertEquals(events[i][1], title(posted()));
            // Calling posted() again repeats the one-notification check on the same state.
            assertEquals(icons[i], posted().getSmallIcon().getResId());
        }

        // tapping opens the match; a match not stored opens the app
        Intent details = opens(goal);
        assertEquals(MarketDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Starting the activity from the tap intent shows the match it loads for that intent, with
        // the first competitor's name.
        MarketDetailsActivity activity = Robolectric.buildActivity(MarketDetailsActivity.class, details).setup().get();
        assertEquals("Arsenal", ((TextView) activity.findViewById(R.id.tv_competitor1_name)).getText().toString());
        // This id is not in the registered schedule, so the tap falls back to MainActivity.
        matchEvent("Ended", "42011");
        assertEquals(MainActivity.class.getName(), opens(posted()).getComponent().getClassName());
    }

    // The customer's bookmaker account was linked earlier (on the service), this device has not fetched its history
    private void linkedOnTheService(String accountId, String username, String password) throws Exception {
        // Calls the stub service's LinkAccounts endpoint directly over HTTP, bypassing the app, so
        // only the service knows about the link.
        HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "LinkAccounts").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The JSON is built by concatenation with no escaping, so the values passed in must
            // contain no quotes or backslashes.
            os.write(("{\"AccountId\":\"" + accountId + "\",\"Username\":\"" + username + "\",\"Password\":\"" + password + "\"}").getBytes("UTF-8"));
        }
        // Reading the response code sends the request; the 200 confirms the link before any push
        // arrives.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void betslipResultsPostTheirNotifications() throws Exception {
        TestHost.signIn("b1");
        linkedOnTheService("b1", "mbrown", "corner9");

        // not stored: the betting history is fetched first
        push("notificationType", "1", "eventType", "Placed Betslip", "translationId", "3012345605", "isSilent", "false");
        // The betslip is not in the local database yet, so the handler first fetches the betting
        // history from the service.
        assertTrue(service.calls().contains("GetBettingHistory"));
        assertEquals("Placed Betslip", title(posted()));
        assertEquals(R.drawable.notification_placed, posted().getSmallIcon().getResId());
        Intent details = opens(posted());
        // The betslip travels as a Serializable extra. Its bar code begins with the pushed
        // translation id, followed by further digits.
        assertEquals("3012345605260", ((Betslip) details.getSerializableExtra("BETSLIP_KEY")).getInvoice().getBarCode());
        BetslipDetailsActivity activity = Robolectric.buildActivity(BetslipDetailsActivity.class, details).setup().get();
        assertEquals("3012345605", ((TextView) activity.findViewById(R.id.tvMaltaId)).getText().toString());

        // stored: posted straight away
        int calls = service.calls().size();
        String[] results = {"Won Betslip", "Lost Betslip", "Cancelled Betslip"};
        int[] icons = {R.drawable.notification_won, R.drawable.notification_lost, R.drawable.notification_cancel};
        for (int i = 0; i < results.length; i++) {
            push("notificationType", "1", "eventType", results[i], "translationId", "3012345605", "isSilent", "false");
            assertEquals(results[i], title(posted()));      // one notification per betslip, updated
            assertEquals(icons[i], posted().getSmallIcon().getResId());
        }
        assertEquals(calls, service.calls().size());
    }

    @Test
    public void silentPushesRefreshTheStoredData() throws Exception {
        TestHost.signIn("s1");
        linkedOnTheService("s1", "jdoe", "goal2024");
        // Fetches and stores the betting history up front, so the silent push updates a betslip
        // that already exists locally.
        Manager.getInstance().getBettingHistory(false, false);
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(app);
        // The stored status before the change; the silent push must replace it with the settled
        // status.
        assertEquals(2, db.getBetslipByMaltaId("1712345602").getAdditionalDetails().getBetSlipStatusId());

        // a betslip changed: its stored copy follows
        service.settleBetslip("1712345602157", 10, 17.76);
        push("notificationType", "1", "eventType", "Won Betslip", "translationId", "1712345602", "isSilent", "true");
        assertEquals(10, db.getBetslipByMaltaId("1712345602").getAdditionalDetails().getBetSlipStatusId());

        // a match changed: refreshed only when something shows matches (a widget or the app)
        int before = Collections.frequency(service.calls(), "GetMarketsUpdate");
        push("notificationType", "2", "eventType", "Goal", "translationId", "42002", "isSilent", "true", "dateReceived", "2024-01-01 10:00:00");
        // With no widget and no screen showing matches, the silent match push fetches nothing.
        assertEquals(before, Collections.frequency(service.calls(), "GetMarketsUpdate"));
        // Adds a widget of the matches provider through the shadow AppWidgetManager, after which
        // the same push does fetch market updates.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyMatchesAppWidgetProvider.class, R.layout.app_widget_layout_normal);
        push("notificationType", "2", "eventType", "Goal", "translationId", "42002", "isSilent", "true", "dateReceived", "2024-01-01 10:00:00");
        assertEquals(before + 1, Collections.frequency(service.calls(), "GetMarketsUpdate"));
        // Two identical goal pushes leave the id in the list once, as a long.
        assertEquals(Arrays.asList(42002L), MyFirebaseMessagingService.goalIds);
        // Silent pushes post no notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void getScheduleStoresTheFollowedMatches() {
        TestHost.signIn("g1");
        followPremierLeague();
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(app);
        db.insertFollowedTeams(Manager.getInstance().searchLeaguesOrTeams("Juventus", eApplicationObjectType.Team));

        // A type 4 push carries no other field. It makes the app fetch the followed leagues' and
        // teams' schedule and store the matches.
        push("notificationType", "4");

        // yesterday to five days ahead: the Premier League's and Juventus' matches
        for (String id : new String[]{"42001", "42002", "42006", "42007", "42004", "42008"})
            assertNotNull(id, db.getMarketById(id));
        assertNull(db.getMarketById("42011"));   // in a week
        assertNull(db.getMarketById("42005"));   // neither followed
    }

    @Test
    public void tokenRefreshSendsTheNewToken() {
        // One service instance is reused for all three refreshes below.
        MyFirebaseInstanceIDService ids = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        ids.onTokenRefresh();      // first start: nobody signed in yet, sign-in sends the token
        assertFalse(service.calls().contains("RegisterCustomer"));

        TestHost.signIn("t1");
        ids.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token must reach both the customer record on the service and the current user that
        // Manager holds.
        assertEquals(token, service.customer("t1").get("DeviceToken").getAsString());
        assertEquals(token, Manager.getInstance().getCurrentUser().getDeviceToken());

        Manager.getInstance().saveUserId("");   // signed out: nobody to send it for
        // Any call made by the third refresh would raise this count.
        int calls = service.calls().size();
        ids.onTokenRefresh();
        assertEquals(calls, service.calls().size());
    }
}
