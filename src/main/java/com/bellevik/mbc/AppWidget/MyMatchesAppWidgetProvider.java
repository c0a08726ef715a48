/*
 * Draws the match list widget. Each widget gets a layout chosen by its stored theme, a list fed by
 * MyMatchesRemoteViewsService, an item click template that opens MarketDetailsActivity and a title
 * click that opens MainActivity. Update broadcasts mark the list data of every widget of this
 * provider as changed, and onUpdate redraws only widgets the configure screen marked as selected.
 * Width changes store a per-widget column count that the factory reads. Each received broadcast
 * records this object as the shared instance and keeps its context and intent, so refresh() can
 * replay it.
 */
package com.bellevik.mbc.AppWidget;

import africabet.zimbabwe.mbc.R;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;

public class MyMatchesAppWidgetProvider extends AppWidgetProvider {

    @SuppressLint("LongLogTag")
    private void log(String message) {
    }

    private Context lastContext;
    private Intent lastIntent;

    private int columnsForWidth(int minWidth) {
        // one less than the first column count (from 2 up) whose width, columns * 70 - 30, reaches minWidth
        int columns = 2;
        // For a minWidth of 250 the loop tests 110, 180 and 250, stops at 4 and returns 3; a
        // minWidth of 0 stops at 2 and returns 1.
        while (((columns * 70) - 30) < minWidth) {
            columns++;
        }
        columns--;
        return columns;
    }

    private RemoteViews buildLayout(final Context context, final int appWidgetId) {
        log("Provider buildLayout called. appWidgetId: " + appWidgetId);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "NORMAL" when the widget was never configured.
        final String theme = sharedPreferences.getString(String.valueOf(appWidgetId), "NORMAL");
        // RemoteViews object from this package resources manager
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), theme.equals("TRANSPARENT") ? R.layout.app_widget_layout_transparent : R.layout.app_widget_layout_normal);

        // Set up the collection
        Intent remoteViewIntent = new Intent(context, MyMatchesRemoteViewsService.class);
        remoteViewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so encoding the intent, widget id included, into its
        // data URI keeps each widget's service intent distinct and stops one factory from serving
        // several widgets.
        remoteViewIntent.setData(Uri.parse(remoteViewIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.lvMyMatches, remoteViewIntent);
        // The no-matches text is shown in place of the list whenever the factory reports zero
        // items.
        widgetView.setEmptyView(R.id.lvMyMatches, R.id.tvNoMatches);

        // THIS IS FOR THE CLICK ACTION FOR EACH ITEM!!!
        final Intent viewIntent = new Intent(context, MarketDetailsActivity.class);
        // Request codes 0 here and 1 for the title keep the two PendingIntents apart; each row
        // supplies its own market through a fill-in intent merged into this template.
        final PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setPendingIntentTemplate(R.id.lvMyMatches, viewPendingIntent);

        // THIS IS FOR THE CLICK ACTION WHEN THE TITLE IS CLICKED!!!
        final Intent titleIntent = new Intent(context, MainActivity.class);
        titleIntent.putExtra("WIDGET_KEY", true);
        final PendingIntent titlePendingIntent = PendingIntent.getActivity(context, 1, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.tvTitle, titlePendingIntent);

        return widgetView;
    }

    /**
     * The instance is null until this class first receives a broadcast, and it is replaced on each
     * onReceive.
     */
    private static MyMatchesAppWidgetProvider instance;

    public static MyMatchesAppWidgetProvider getInstance() {
        return instance;
    }

    static void setInstance(MyMatchesAppWidgetProvider provider) {
        instance = provider;
    }

    public void refresh() {
        // Replays the last received broadcast, so onReceive must have run on this object before
        // refresh() is called.
        this.onReceive(lastContext, lastIntent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = String.valueOf(appWidgetId) + "_COLUMNS";
        // The host reports the minimum width in dp; if the key is absent getInt gives 0, which
        // maps to 1 column.
        final int columns = columnsForWidth(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        log(key + ": " + columns);
        editor.putInt(key, columns);
        editor.apply();
        // Notifying the list makes the factory reload its data and rebuild rows, so the new column
        // count takes effect at once.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(new int[]{appWidgetId}, R.id.lvMyMatches);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive...");
        setInstance(this);
        lastContext = context;
        lastIntent = intent;
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Any update broadcast refreshes the list data of every widget of this provider, not only
        // the ids the intent carries; super.onReceive then routes the intent to onUpdate.
        if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, MyMatchesAppWidgetProvider.class));
            log("onReceive: " + intent.getAction());
            mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lvMyMatches);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log("onUpdate, appWidgetIds count: " + appWidgetIds.length);
        for (int appWidgetId : appWidgetIds) {
            log("onUpdate, appWidgetId: " + appWidgetId);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Widgets not yet set up by the configure screen are left undrawn.
            boolean selected = sharedPreferences.getBoolean(String.valueOf(appWidgetId) + "_selected", false);
            if (!selected) {
                continue;
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, buildLayout(context, appWidgetId));
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
