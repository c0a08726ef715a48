/*
 * Shows the markets for one day tab of the matches pager as a grouped list, and builds the
 * grouping and live-filter options for that tab. A refresh first registers followed leagues and
 * teams and fetches market updates through the inherited manager. On success, showMatches waits
 * 300 ms and runs ShowMatchesTask. That task turns pageNumber into an ISO date off the main
 * thread. Then, on the main thread, it rereads the stored grouping and live settings, queries the
 * local database and builds a MarketGroupAdapter for the selected grouping. The list's scroll
 * state is saved before each rebuild and on pause, and restored after the rebuild and on resume.
 */
package com.bellevik.mbc.markets;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.Common.SwipeRefreshFragment;
import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.MarketsFilters.MarketFilter;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainPageFragment extends SwipeRefreshFragment {

    /**
     * Layout manager scroll state, written in onPause and onPreExecute and read back in onResume
     * and after each rebuild so the list keeps its position.
     */
    private Parcelable savedLayoutState;
    /**
     * Shown in place of the list when a rebuild produces no groups or no items.
     */
    private TextView noMatchesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.markets_page, container, false);

        // Build the grouping and filtering options
        prepareFiltersList();

        noMatchesView = (TextView) rootView.findViewById(R.id.tvNoMatchesResults);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcMatches);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initSwipeRefresh();

        return rootView;
    }

    /**
     * Runs ShowMatchesTask after a 300 ms delay on the main looper, since AsyncTask.execute must
     * be called on the UI thread. A failure to start it is written to the database log and to the
     * debug log. Called after a successful refresh and by the pager when this page is selected.
     */
    public void showMatches() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new ShowMatchesTask().execute();
                } catch (Exception e) {
                    database.insertLog(MyLog.CreateErrorLog("[showMatchesAsyncTask] " + e.getMessage()));
                    log("ShowMatchesAsyncTask failed to execute.");
                }
            }
        }, 300);
    }

    /**
     * Registers followed leagues and teams before fetching market updates; the result of
     * getMarketUpdates(false) is returned unchanged to the caller.
     */
    @Override
    public boolean loadData() {
        registerFollowed();
        return manager.getMarketUpdates(false);
    }

    @Override
    public void onRefreshSuccess() {
        showMatches();
    }

    /**
     * Rebuilds the filters list from scratch: a grouping separator and the three group-by options,
     * then, on page 1 only, a filtering separator and the live toggle. Selection mirrors the
     * stored market_group value (default GROUP_BY_CATEGORY) and market_live_filter (default
     * false).
     */
    public void prepareFiltersList() {
        log("prepareFiltersList...");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String groupBySetting = sharedPrefs.getString("market_group", MarketFilter.FilterType.GROUP_BY_CATEGORY.getValue());
        Boolean liveOnly = sharedPrefs.getBoolean("market_live_filter", false);

        filters = new ArrayList<Filter>();

        MarketFilter separatorFilter = new MarketFilter();
        separatorFilter.setFilterType(MarketFilter.FilterType.SEPERATOR);
        separatorFilter.name = getString(R.string.grouping);
        separatorFilter.selected = true;
        filters.add(separatorFilter);


        MarketFilter groupByCategory = new MarketFilter();
        groupByCategory.setFilterType(MarketFilter.FilterType.GROUP_BY_CATEGORY);
        groupByCategory.name = getResources().getString(R.string.group_by_category);
        // The flag is set by comparing the option's value with the stored setting; with nothing
        // stored, the category option matches because the default is its own value.
        groupByCategory.selected = groupBySetting.equals(groupByCategory.getFilterType().getValue());
        filters.add(groupByCategory);

        MarketFilter groupByDate = new MarketFilter();
        groupByDate.setFilterType(MarketFilter.FilterType.GROUP_BY_DATE);
        groupByDate.name = getResources().getString(R.string.group_by_date);
        groupByDate.selected = groupBySetting.equals(groupByDate.getFilterType().getValue());
        filters.add(groupByDate);

        MarketFilter groupById = new MarketFilter();
        groupById.setFilterType(MarketFilter.FilterType.GROUP_BY_BETSLIP);
        groupById.name = getResources().getString(R.string.group_by_betslip);
        groupById.selected = groupBySetting.equals(groupById.getFilterType().getValue());
        filters.add(groupById);

        // Page 1 is today in getDateForPage's mapping and is the only page offering the live
        // filter; showResults also forces liveOnly off on the other pages.
        if (pageNumber == 1) {
            // Filters
            MarketFilter filterSeperator = new MarketFilter();
            filterSeperator.setFilterType(MarketFilter.FilterType.SEPERATOR);
            filterSeperator.name = getString(R.string.filtering);
            filterSeperator.selected = true;
            filters.add(filterSeperator);

            MarketFilter filterLive = new MarketFilter();
            filterLive.setFilterType(MarketFilter.FilterType.LIVE_FILTER);
            filterLive.name = getResources().getString(R.string.live_filter);
            filterLive.selected = liveOnly;
            filters.add(filterLive);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts back the scroll position captured in onPause.
        recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the scroll position so onResume can restore it.
        savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     * Registers schedules for the followed league IDs and the followed team IDs stored in the
     * local database; an empty list skips its registration.
     */
    private void registerFollowed() {
        AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(FacebookSdk.getApplicationContext());
        ArrayList<Long> followedLeaguesIds = databaseHelper.getFollowedLeagueTranslationIds();
        if (!followedLeaguesIds.isEmpty()) {
            // Up to four registration attempts
            int attempts = 0;
            while (!manager.registerSchedule(followedLeaguesIds, GetLeagueOrTeamRequest.eApplicationObjectType.League)) {
                // After the first three failures the check sees 0, 1 and 2, and after the fourth
                // it sees 3 and breaks out; a success at any point leaves the while at once.
                if (attempts++ > 2) {
                    break;
                }
            }
        }

        ArrayList<Long> followedTeamsIds = databaseHelper.getFollowedTeamTranslationIds();
        if (!followedTeamsIds.isEmpty()) {
            // Same four-call limit as the league loop; a failure on the last try ends the loop
            // without any further action.
            int attempts = 0;
            while (!manager.registerSchedule(followedTeamsIds, GetLeagueOrTeamRequest.eApplicationObjectType.Team)) {
                if (attempts++ > 2) {
                    break;
                }
            }
        }
    }

    /**
     * Turns the page number into a date string on a worker thread, then rebuilds the list for that
     * date on the main thread in onPostExecute.
     */
    private class ShowMatchesTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // execute() is called with no arguments, so params is empty and getDateForPage does
            // not read it.
            return getDateForPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        /**
         * Maps page numbers to days relative to now: 0 is yesterday, 1 is today, and 2 to 5 are
         * one to four days ahead. For example, page 3 is today plus 2 days, the same date the
         * pager writes into that tab's title. Any other page number is only logged and leaves
         * calendar null.
         */
        protected String getDateForPage(Integer... params) {
            Calendar calendar = null;
            switch (pageNumber) {
                case 0:
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -1);
                    break;
                case 1:
                    calendar = Calendar.getInstance();
                    break;
                case 2:
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 1);
                    break;
                case 3:
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 2);
                    break;
                case 4:
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 3);
                    break;
                case 5:
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 4);
                    break;
                default:
                    log("ShowMatchessAsyncTask > Undefined pageNumber("+pageNumber+")");
                    break;
            }

            Date date = calendar != null ? calendar.getTime() : null;
            // The shared isoDate format produces the date string that every database query in
            // showResults takes.
            return DateFormats.isoDate.format(date);
        }

        @Override
        protected void onPreExecute() {
            // Saved before the adapter is replaced so showResults can restore the scroll position
            // after setting a new adapter.
            savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            log("ShowBetslipsAsyncTask > onPreExecute...");
            noMatchesView.setVisibility(View.GONE);
        }

        /**
         * Runs on the main thread. It rereads the grouping and live settings on each call so
         * changes made elsewhere take effect, resyncs each filter's selected flag with them, and
         * builds a grouped adapter for the selected group-by filter. adapter is cleared first so
         * the empty-state check below sees null when nothing was built.
         */
        protected void showResults(String date) {
            AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(context);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String groupBySetting = sharedPrefs.getString("market_group", MarketFilter.FilterType.GROUP_BY_CATEGORY.getValue());
            Boolean liveOnly = sharedPrefs.getBoolean("market_live_filter", false);
            // The live filter exists only on page 1, so the other pages always query with liveOnly
            // false.
            if (pageNumber != 1)
                liveOnly = false;
            adapter = null;

            for (Object obj : filters) {
                MarketFilter filter = (MarketFilter) obj;
                // Each filter's selected flag is overwritten from the stored setting, so the flags
                // set in prepareFiltersList are replaced on every rebuild.
                filter.selected = groupBySetting.equals(filter.getFilterType().getValue());

                // The live toggle is not a grouping, so its flag follows liveOnly instead of
                // market_group.
                if (filter.getFilterType() == MarketFilter.FilterType.LIVE_FILTER)
                    filter.selected = liveOnly;

                if (filter.selected) {

                    if (filter.getFilterType() == MarketFilter.FilterType.GROUP_BY_CATEGORY) {
                        ArrayList<Market> markets = databaseHelper.getMarketsForDates(date, liveOnly);
                        // An empty query builds nothing and leaves adapter null, which shows the
                        // no-matches text.
                        if (!markets.isEmpty()) {
                            groupByCategory(markets, date, liveOnly);
                        }
                    }

                    if (filter.getFilterType() == MarketFilter.FilterType.GROUP_BY_DATE) {
                        ArrayList<Market> markets = databaseHelper.getMarketsForDates(date, liveOnly);
                        if (!markets.isEmpty()) {
                            groupByDate(markets, date, liveOnly);
                        }
                    }

                    if (filter.getFilterType() == MarketFilter.FilterType.GROUP_BY_BETSLIP) {
                        // Betslip grouping reads only followed markets for the date rather than
                        // all markets.
                        ArrayList<Market> markets = databaseHelper.getFollowedMarkets(date, liveOnly);
                        if (!markets.isEmpty()) {
                            groupByBetslip(markets, date, liveOnly);
                        }
                    }
                }
            }

            // Both a null adapter (nothing selected or nothing matched) and an adapter with zero
            // items show the no-matches text.
            if (adapter == null || adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(View.GONE);
                noMatchesView.setVisibility(View.VISIBLE);
            } else {
                noMatchesView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            // Restores the position captured in onPreExecute now that the new adapter is set.
            recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
        }

        /**
         * Builds one group per category title, in the order getCategoryTournamentTitles returns
         * them, holding the markets whose title equals that category; categories with no matching
         * market are dropped.
         */
        private void groupByCategory(ArrayList<Market> markets, String date, Boolean liveOnly) {
            ArrayList<MarketGroup> groups = new ArrayList<MarketGroup>();
            ArrayList<String> categories = database.getCategoryTournamentTitles(date, liveOnly);
            for (String category : categories) {
                ArrayList<Market> filtered = new ArrayList<Market>();
                for (Market market : markets) {
                    if (market.getTitle().equals(category)) {
                        filtered.add(market);
                    }
                }

                if (!filtered.isEmpty()) {
                    MarketGroup group = new MarketGroup();
                    group.setMarkets(filtered);
                    group.setTitle(category);
                    group.setGroupBy(MarketFilter.FilterType.GROUP_BY_CATEGORY);
                    groups.add(group);
                }
            }

            adapter = new MarketGroupAdapter(groups, activity);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Groups first by start time, then by category within each start time, so the same
         * category can appear as several groups. For example, two markets titled A at 18:00 and
         * one at 20:00 give two A groups, ordered as getMatchStartTimes returns the times.
         */
        private void groupByDate(ArrayList<Market> markets, String date, Boolean liveOnly) {
            ArrayList<MarketGroup> groups = new ArrayList<MarketGroup>();
            ArrayList<String> categories = database.getCategoryTournamentTitles(date, liveOnly);

            ArrayList<String> startDates = database.getMatchStartTimes(date, liveOnly);
            for (String startTime : startDates) {
                ArrayList<Market> matchedTime = new ArrayList<Market>();
                for (Market market : markets) {
                    // contains uses Market.equals to skip a market already collected for this
                    // start time.
                    if (market.getStartTime().equals(startTime) && !matchedTime.contains(market)) {
                        matchedTime.add(market);
                    }
                }

                for (String category : categories) {
                    ArrayList<Market> filtered = new ArrayList<Market>();

                    for (Market market : matchedTime) {
                        if (market.getTitle().equals(category)
                                && !filtered.contains(market)) {
                            filtered.add(market);
                        }
                    }

                    if (!filtered.isEmpty()) {
                        MarketGroup group = new MarketGroup();
                        group.setGroupBy(MarketFilter.FilterType.GROUP_BY_DATE);
                        group.setMarkets(filtered);
                        group.setTitle(category);
                        groups.add(group);
                    }
                }
            }

            adapter = new MarketGroupAdapter(groups, activity);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Builds one group per betslip ID for the date, plus a Followed group for the markets that
         * have no betslip ID.
         */
        private void groupByBetslip(ArrayList<Market> markets, String date, Boolean liveOnly) {
            ArrayList<MarketGroup> groups = new ArrayList<MarketGroup>();
            ArrayList<String> betslipIds = database.getBetslipIds(date, liveOnly);
            if (!markets.isEmpty()) {
                // Followed is appended last, so its group comes after all betslip groups.
                betslipIds.add("Followed");
            }

            for (String id : betslipIds) {
                ArrayList<Market> filteredMatches = new ArrayList<Market>();
                for (Market market : markets) {
                    String marketBetslipId = market.getBetslipId();
                    // Markets with no betslip ID are placed under the Followed entry.
                    if (marketBetslipId == null) {
                        marketBetslipId = "Followed";
                    }

                    if (marketBetslipId.equals(id)) {
                        filteredMatches.add(market);
                    }
                }

                if (!filteredMatches.isEmpty()) {
                    MarketGroup group = new MarketGroup();
                    group.setMarkets(filteredMatches);
                    if (!id.equals("Followed")) {
                        group.setTitle(database.getMaltaId(id));
                        // The betslip's icon string must parse as a decimal int resource ID;
                        // Integer.parseInt throws NumberFormatException otherwise.
                        int resourceIconId = Integer.parseInt(database.getBetslipByBarCode(id).getIcon());
                        group.setImageRes(resourceIconId);
                    } else {
                        // The Followed group gets the favorite marker and its literal ID as its
                        // title, instead of a looked-up title and icon.
                        group.markFavorite();
                        group.setTitle(id);
                    }
                    group.setGroupBy(MarketFilter.FilterType.GROUP_BY_BETSLIP);
                    groups.add(group);
                }
            }

            adapter = new MarketGroupAdapter(groups, activity);
            recyclerView.setAdapter(adapter);
        }
    }
}
