/*
 * Drives the home-screen match widget through platform parts that Robolectric simulates:
 * broadcasts to the provider, the configure activity, and the row factory reached through the
 * RemoteViewsService binder. The first test follows one widget through configuration, an empty
 * list, a live match row, updates, a tap into the app and into match details, a narrow resize, and
 * reuse of a row view. The second test shows that a configured widget gets its theme and its
 * updates while another widget is still unconfigured. Both tests turn on
 * setAlwaysRecreateViewsDuringUpdate, so each update produces a new view object that the test can
 * detect.
 */
package com.bellevik.mbc.AppWidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest.eApplicationObjectType;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.database.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import africabet.zimbabwe.mbc.R;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Android's part: AppWidgetManager and the launcher (ShadowAppWidgetManager, the system's broadcasts), and the widget
// host asking the RemoteViewsService for rows on a binder thread
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends TestHost {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // setClass makes the broadcast explicit to the provider. Idling the main looper runs the
        // provider's onReceive before this method returns.
        app.sendBroadcast(intent.setClass(app, MyMatchesAppWidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RemoteViews onBinderThread(Callable<RemoteViews> call) throws Exception {
        // Runs the call on a new single-thread executor and waits for it, so getViewAt runs off
        // the main thread as it does on the host's binder thread. Any exception comes back wrapped
        // in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void widgetListsTheFollowedMatchesAndOpensThem() throws Exception {
        TestHost.signIn("w1");
        Manager manager = Manager.getInstance();
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(app);
        // Follows the leagues found for "LaLiga", so the schedule registered later has leagues to
        // cover.
        db.insertFollowedLeagues(manager.searchLeaguesOrTeams("LaLiga", eApplicationObjectType.League));

        // added: the system binds it and sends its first update, the launcher opens the configure screen
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // The layout given here is the view the shadow shows for the widget until the provider
        // sends its own.
        int id = shadowOf(widgets).createWidget(MyMatchesAppWidgetProvider.class, R.layout.app_widget_layout_normal);
        broadcast(new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[]{id}));
        AppWidgetConfigureActivity configure = Robolectric.buildActivity(AppWidgetConfigureActivity.class,
                new Intent(ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id)).setup().get();
        // Picking the transparent theme completes configuration. The launcher keeps a newly added
        // widget only if the configure screen returns RESULT_OK.
        configure.findViewById(R.id.btnTransparent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());

        // transparent, nothing scheduled yet: "no matches"
        Intent rows = new Intent(app, MyMatchesRemoteViewsService.class).putExtra(EXTRA_APPWIDGET_ID, id);
        // Binds the service directly and wraps the returned binder as IRemoteViewsFactory, the
        // same interface the widget host calls.
        final IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(MyMatchesRemoteViewsService.class, rows).create().get().onBind(rows));
        assertEquals(0, factory.getCount());
        ListView list = shadowOf(widgets).getViewFor(id).findViewById(R.id.lvMyMatches);
        TextView empty = (TextView) list.getEmptyView();
        assertEquals(app.getString(R.string.no_matches), empty.getText().toString());
        assertEquals(Color.WHITE, empty.getCurrentTextColor());

        // the schedule comes in: today's live match, with minute, score, cards and crests
        manager.registerSchedule(db.getFollowedLeagueTranslationIds(), eApplicationObjectType.League);
        // The host calls onDataSetChanged before reading rows again, and the test does the same
        // after registering the schedule.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        final RemoteViews row = onBinderThread(() -> factory.getViewAt(0));
        // apply inflates the RemoteViews into a real view so its texts, colours and visibilities
        // can be read.
        View shown = row.apply(app, new FrameLayout(app));
        assertEquals("Real Madrid", text(shown, R.id.tv_competitor1_name).toString());
        assertEquals("Barcelona", text(shown, R.id.tv_competitor2_name).toString());
        assertEquals("30", text(shown, R.id.tv_minute_live).toString());
        assertEquals("0 - 0", text(shown, R.id.tv_score).toString());
        assertEquals("1", text(shown, R.id.tv_away_yellow_cards).toString());
        assertEquals(Color.WHITE, ((TextView) shown.findViewById(R.id.tv_competitor1_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_competitor1_emblem).getVisibility());

        // market updates send the widget again
        View before = shadowOf(widgets).getViewFor(id);
        manager.getMarketUpdates(false);
        // Because views are recreated on every update, a different view object shows that the
        // provider pushed new RemoteViews.
        assertNotSame(before, shadowOf(widgets).getViewFor(id));

        // the title opens the app
        View widget = shadowOf(widgets).getViewFor(id);
        widget.findViewById(R.id.tvTitle).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("WIDGET_KEY", false));

        // a match opens its details (the host shows the row in the widget's list); MainActivity is not running
        list = widget.findViewById(R.id.lvMyMatches);
        // The adapter shows the captured row as the list's only item. Measuring and laying the
        // list out at 480 by 480 pixels creates that child, so performItemClick has a view to
        // click.
        list.setAdapter(new ArrayAdapter<RemoteViews>(app, 0, Collections.singletonList(row)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position).apply(app, parent);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 480);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        // The intent the click started is replayed into MarketDetailsActivity to check that it
        // carries the match.
        MarketDetailsActivity activity = Robolectric.buildActivity(MarketDetailsActivity.class, details).setup().get();
        assertEquals("Real Madrid", ((TextView) activity.findViewById(R.id.tv_competitor1_name)).getText().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // With MainActivity not running, Up from the details screen starts MainActivity rather
        // than just going back.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // resized narrow: rows drop crests and cards
        Bundle narrow = new Bundle();
        // The options bundle sends a minimum width of 180. The next getViewAt shows the provider
        // switching rows to the narrow form.
        narrow.putInt(OPTION_APPWIDGET_MIN_WIDTH, 180);
        broadcast(new Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(EXTRA_APPWIDGET_ID, id).putExtra(EXTRA_APPWIDGET_OPTIONS, narrow));
        View narrowRow = onBinderThread(() -> factory.getViewAt(0)).apply(app, new FrameLayout(app));
        assertEquals(View.GONE, narrowRow.findViewById(R.id.iv_competitor1_emblem).getVisibility());
        assertEquals(View.GONE, narrowRow.findViewById(R.id.cards_panel).getVisibility());

        // the host reuses a cancelled match's row view for the live match: the cancelled badge goes
        db.getWritableDatabase().execSQL("UPDATE markets SET match_info = '{\"r\":[{\"i\":8,\"n\":70}]}' WHERE market_id = 42003");
        factory.onDataSetChanged();
        View reused = onBinderThread(() -> factory.getViewAt(0)).apply(app, new FrameLayout(app));
        assertNotNull(reused.findViewById(R.id.tv_minute_live).getBackground());
        // reapply puts the earlier live row's actions onto that same view. The background turning
        // null shows that the live row clears the badge itself rather than keeping what the view
        // held.
        row.reapply(app, reused);
        assertNull(reused.findViewById(R.id.tv_minute_live).getBackground());
    }

    // The second widget is configured after the host sent the first one's size: it shows its theme at once. An
    // update then reaches it though the first widget (its configure screen left open) is not configured yet.
    @Test
    public void aConfiguredWidgetShowsItsThemeAndGetsUpdatesPastAnUnconfiguredOne() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int first = shadowOf(widgets).createWidget(MyMatchesAppWidgetProvider.class, R.layout.app_widget_layout_normal);
        int second = shadowOf(widgets).createWidget(MyMatchesAppWidgetProvider.class, R.layout.app_widget_layout_normal);
        // The first widget receives an options broadcast with an empty bundle, as the host sends
        // its size, before the second widget is configured.
        broadcast(new Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(EXTRA_APPWIDGET_ID, first).putExtra(EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        Robolectric.buildActivity(AppWidgetConfigureActivity.class, new Intent(ACTION_APPWIDGET_CONFIGURE)
                .putExtra(EXTRA_APPWIDGET_ID, second)).setup().get().findViewById(R.id.btnTransparent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shadowOf(widgets).getViewFor(second);
        // The second widget's text is white straight after configuration, with no update broadcast
        // in between.
        assertEquals(Color.WHITE, ((TextView) shown.findViewById(R.id.tvNoMatches)).getCurrentTextColor());

        // A single update names both ids. The second widget's view must still be replaced even
        // though the first widget has no theme chosen.
        broadcast(new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[]{first, second}));
        assertNotSame(shown, shadowOf(widgets).getViewFor(second));
    }
}
