/*
 * Supplies the rows of one widget's match list. It loads the favorite markets for today's date
 * from AppDatabaseHelper when created and again each time the list is notified of a change. Each
 * market becomes a row whose layout and colors follow the widget's theme, showing status, scores,
 * card counts and crests fetched synchronously through Picasso. Each row also carries a fill-in
 * intent holding its market for the provider's click template. The theme is read once per factory,
 * while the column count that decides whether crests and cards appear is read for every row.
 */
package com.bellevik.mbc.AppWidget;

import africabet.zimbabwe.mbc.R;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;
import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MarketDetails.DefaultImageTransformation;
import com.bellevik.mbc.ObjectModels.Market.Card;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Market.Market.MatchSide;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

class MyMatchesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    @SuppressLint("LongLogTag")
    private void log(String message) {
    }

    private final Context context;
    private final AppDatabaseHelper marketStore;
    /**
     * Null until onCreate runs; getCount and getViewAt depend on it being loaded.
     */
    private ArrayList<Market> markets;
    private final int widgetId;
    private final String theme;

    MyMatchesRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.marketStore = AppDatabaseHelper.getInstance(this.context);
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here, so a theme stored later is not seen by this factory.
        theme = sharedPreferences.getString(String.valueOf(widgetId), "NORMAL");
        log("MyMatchesRemoteViewsFactory > mAppWidgetId: " + widgetId + ", mTheme: " + theme);
    }

    @Override
    public int getCount() {
        log("getCount: " + markets.size());
        return markets.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId: " + position);
        // Row ids are plain list positions.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        log("RemoteViews getLoadingView...");
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        log("RemoteViews getViewAt: " + position);

        RemoteViews item = new RemoteViews(context.getPackageName(), theme.equals("TRANSPARENT") ? R.layout.app_widget_item_transparent : R.layout.app_widget_item_normal);
        // The transparent theme draws all text white, except the four card counts, which are
        // black.
        if (theme.equals("TRANSPARENT")) {
            item.setTextColor(R.id.tv_minute, Color.WHITE);
            item.setTextColor(R.id.tv_competitor1_name, Color.WHITE);
            item.setTextColor(R.id.tv_competitor2_name, Color.WHITE);
            item.setTextColor(R.id.tv_score, Color.WHITE);
            item.setTextColor(R.id.tv_ht_score, Color.WHITE);
            item.setTextColor(R.id.tv_start_time, Color.WHITE);
            item.setTextColor(R.id.tv_home_yellow_cards, Color.BLACK);
            item.setTextColor(R.id.tv_away_yellow_cards, Color.BLACK);
            item.setTextColor(R.id.tv_home_red_cards, Color.BLACK);
            item.setTextColor(R.id.tv_away_red_cards, Color.BLACK);
        }

        final Market market = markets.get(position);
        // An FT, HT or OT market is live and closed but not played; an in-play market is live and
        // played; a market with none of these flags shows only its start time.
        boolean isLive = market.isPlayed() || market.isFt() || market.isHt() || market.isOt();
        boolean isPlayed = market.isPlayed();
        boolean isClosed = market.isFt() || market.isHt() || market.isOt();


        item.setViewVisibility(R.id.tv_score, isLive ? View.VISIBLE : View.GONE);
        item.setViewVisibility(R.id.tv_minute, isClosed ? View.VISIBLE : View.GONE);
        item.setViewVisibility(R.id.tv_minute_live, isPlayed ? View.VISIBLE : View.GONE);
        item.setViewVisibility(R.id.tv_start_time, isLive ? View.GONE : View.VISIBLE);
        item.setViewVisibility(R.id.tv_ht_score, market.getHtScore() != null ? View.VISIBLE : View.GONE);

        // count red/yellow cards
        int homeYellowCards = 0, homeRedCards = 0, awayYellowCards = 0, awayRedCards = 0;
        // YELLOW_RED counts as red. Cards whose side is neither HOME nor AWAY, and card types not
        // named in the switch, are not counted.
        for (Card card : market.getCards()) {
            switch (card.getType()) {
                case RED:
                case YELLOW_RED:
                    if (card.getSide() == MatchSide.HOME) homeRedCards++;
                    else if (card.getSide() == MatchSide.AWAY) awayRedCards++;
                    break;
                case YELLOW:
                    if (card.getSide() == MatchSide.HOME) homeYellowCards++;
                    else if (card.getSide() == MatchSide.AWAY) awayYellowCards++;
                    break;
            }
        }

        // show/hide cards icons
        item.setViewVisibility(R.id.tv_home_yellow_cards, homeYellowCards > 0 ? View.VISIBLE : View.GONE);
        // The count text is set even when zero, but a zero count is hidden by the visibility line
        // above it.
        item.setTextViewText(R.id.tv_home_yellow_cards, String.valueOf(homeYellowCards));
        item.setViewVisibility(R.id.tv_home_red_cards, homeRedCards > 0 ? View.VISIBLE : View.GONE);
        item.setTextViewText(R.id.tv_home_red_cards, String.valueOf(homeRedCards));
        item.setViewVisibility(R.id.tv_away_yellow_cards, awayYellowCards > 0 ? View.VISIBLE : View.GONE);
        item.setTextViewText(R.id.tv_away_yellow_cards, String.valueOf(awayYellowCards));
        item.setViewVisibility(R.id.tv_away_red_cards, awayRedCards > 0 ? View.VISIBLE : View.GONE);
        item.setTextViewText(R.id.tv_away_red_cards, String.valueOf(awayRedCards));

        if (market.getHtScore() != null) {
            item.setTextViewText(R.id.tv_ht_score, market.getHtScore());
        }
        item.setTextViewText(R.id.tv_start_time, FormatUtils.extractTime(market.getStart_Date()));
        // HT is checked before FT, so a market flagged as both shows the half-time label and
        // score. The last branch covers OT, in-play and upcoming markets, whose score view is
        // hidden unless the market is live.
        if (market.isHt()) {
            item.setTextViewText(R.id.tv_minute_live, "HT");
            item.setViewVisibility(R.id.tv_minute, View.GONE);
            item.setTextViewText(R.id.tv_score, market.getHtScore());
        } else if (market.isFt()) {
            item.setTextViewText(R.id.tv_minute, "FT");
            item.setTextViewText(R.id.tv_score, market.getFtScore());
        } else {
            item.setTextViewText(R.id.tv_minute_live, String.valueOf(market.getMinute()));
            item.setTextViewText(R.id.tv_score, market.getLiveScore());
        }

        // check for cancelled state
        if (market.isCancelled()) {
            item.setViewVisibility(R.id.tv_minute_live, View.VISIBLE);
            item.setTextViewText(R.id.tv_minute_live, "INT");
            item.setInt(R.id.tv_minute_live, "setBackgroundResource", R.drawable.ft_cancelled);
            item.setTextColor(R.id.tv_minute_live, context.getResources().getColor(R.color.ft_text_live_color));
        } else {
            item.setInt(R.id.tv_minute_live, "setBackgroundResource", 0);
            item.setTextColor(R.id.tv_minute_live, context.getResources().getColor(R.color.colorAccent));
        }
        item.setTextViewText(R.id.tv_competitor1_name, market.getCompetitor1Name());
        item.setTextViewText(R.id.tv_competitor2_name, market.getCompetitor2Name());

        final DefaultImageTransformation transformation = new DefaultImageTransformation(context);

        try {
            // Picasso's get() blocks until the image is loaded. This is allowed because the host
            // calls getViewAt off the main thread. If loading fails, the trace is printed and the
            // emblem keeps the layout's own image.
            item.setImageViewBitmap(R.id.iv_competitor1_emblem, Picasso.with(context).load(market.getCompetitor1CrestUrl()).placeholder(R.drawable.emblem_0000).error(R.drawable.emblem_0000).transform(transformation).get());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            item.setImageViewBitmap(R.id.iv_competitor2_emblem, Picasso.with(context).load(market.getCompetitor2CrestUrl()).placeholder(R.drawable.emblem_0000).error(R.drawable.emblem_0000).transform(transformation).get());

        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent fillInIntent = new Intent();
        // The host merges this intent into the provider's item template, so tapping the row opens
        // MarketDetailsActivity with this market.
        fillInIntent.putExtra("MARKET_KEY", market);
        item.setOnClickFillInIntent(R.id.market_item, fillInIntent);

        // The count is -1 until the widget has reported a size change. A minWidth of 250 gives 3
        // columns and hides crests and cards, while 320 gives 4 and shows them.
        int columns = PreferenceManager.getDefaultSharedPreferences(context).getInt(String.valueOf(widgetId) + "_COLUMNS", -1);
        if (columns == -1 || columns > 3) {
            item.setViewVisibility(R.id.cards_panel, View.VISIBLE);
            item.setViewVisibility(R.id.iv_competitor1_emblem, View.VISIBLE);
            item.setViewVisibility(R.id.iv_competitor2_emblem, View.VISIBLE);
        } else {
            item.setViewVisibility(R.id.cards_panel, View.GONE);
            item.setViewVisibility(R.id.iv_competitor1_emblem, View.GONE);
            item.setViewVisibility(R.id.iv_competitor2_emblem, View.GONE);
        }

        return item;
    }

    @Override
    public int getViewTypeCount() {
        log("getViewTypeCount...");
        // One view type is enough because the theme, and so the row layout, is fixed for this
        // factory.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        log("hasStableIds...");
        return true;
    }

    @Override
    public void onCreate() {
        log("onCreate...");
        final Calendar calendar = Calendar.getInstance();
        // The favorites query is keyed by today's date in DateFormats.isoDate form, so the list
        // covers only the current day.
        final String date = DateFormats.isoDate.format(calendar.getTime());
        this.markets = this.marketStore.getFavoriteMarkets(date);
    }

    @Override
    public void onDataSetChanged() {
        log("onDataSetChanged...");
        // This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory.
        final Calendar calendar = Calendar.getInstance();
        final String date = DateFormats.isoDate.format(calendar.getTime());
        // The same query as onCreate runs again, so a list that stays open moves to the new day's
        // favorites on the next notify.
        this.markets = this.marketStore.getFavoriteMarkets(date);
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");
        markets.clear();
    }

}
