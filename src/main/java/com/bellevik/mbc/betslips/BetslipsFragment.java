/*
 * Lists the stored betslips for one page of the betslips screen, grouped under date headings such
 * as today, yesterday or a month and year. prepareFilters builds the page's filter list, with
 * separators, status choices, a manual-only switch and a default from/to date range.
 * ShowBetslipsTask turns the active filters into string arguments and picks a database query by
 * pageNumber. It then groups the rows by date label into BetslipItems and swaps a new
 * BetslipsAdapter into the RecyclerView, keeping the previous scroll position. A swipe refresh
 * fetches betting history through the manager, and on success the list is rebuilt from the
 * database.
 */
package com.bellevik.mbc.betslips;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;
import com.bellevik.mbc.BetslipsFilters.BetslipFilter;
import com.bellevik.mbc.Common.DividerItemDecoration;
import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.Common.SwipeRefreshFragment;
import com.bellevik.mbc.DateFormats;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BetslipsFragment extends SwipeRefreshFragment {
    private TextView noResultsView;
    private ProgressBar progressBar;

    public BetslipsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.betslips_page, container, false);
        prepareFilters();
        noResultsView = (TextView) rootView.findViewById(R.id.tvNoBetslipsResults);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcBetslips);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context));
        // Reads the first fully visible position from any layout manager already attached before
        // it is replaced; with none, the list starts at 0.
        int jumpToItemPosition = 0;
        if (recyclerView.getLayoutManager() != null)
            jumpToItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.scrollToPosition(jumpToItemPosition);
        initSwipeRefresh();
        return rootView;
    }

    /**
     * Swipe-to-refresh is turned off while search is on, and on again when it ends.
     */
    public void setControlsEnabled(boolean searchEnabled) {
        swipeRefresh.setEnabled(!searchEnabled);
    }

    /**
     * Posts the task to the main looper with a 300 ms delay, because AsyncTask.execute must be
     * called on the main thread. A failure to start is written to the database log instead of
     * being thrown.
     */
    public void showBetslips() {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                try {
                    new ShowBetslipsTask().execute();
                } catch (Exception e) {
                    database.insertLog(MyLog.CreateErrorLog("[showBetslipsAsyncTask] " + e.getMessage()));

                    log("ShowBetslipsAsyncTask failed to execute.");
                }
            }
        }, 300L);
    }

    /**
     * onPreExecute shows the spinner, doInBackground queries the database and builds the adapter,
     * and onPostExecute attaches it or shows the empty-results text.
     */
    private class ShowBetslipsTask extends AsyncTask<Integer, Integer, String> {
        protected void onPreExecute() {
            log("ShowBetslipsAsyncTask > onPreExecute...");
            progressBar.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
        }

        protected String doInBackground(Integer[] values) {
            log("ShowBetslipsAsyncTask > doInBackground...");

            AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(context);
            ArrayList<Betslip> betslips = new ArrayList<Betslip>();
            ArrayList<String> filters = new ArrayList<String>();

            // Only STATUS, DATE_FROM, DATE_TO and MANUAL entries add arguments, and SEPARATOR
            // entries are skipped. The arguments keep the list order set by prepareFilters: status
            // codes first, then "manual" if selected, then from date and to date.
            for (Filter _filter : BetslipsFragment.this.filters) {
                BetslipFilter filter = (BetslipFilter) _filter;
                if (filter.getType() == BetslipFilter.FilterType.STATUS && _filter.selected) {
                    filters.add(String.valueOf(filter.getStatus().getCode()));
                    // Choosing WON also matches refunded and to-be-refunded slips, and choosing
                    // LOST also matches expired ones. These three statuses never get their own
                    // filter entries.
                    if (filter.getStatus().compareTo(AppDatabaseHelper.BetslipStatus.WON) == 0) {
                        filters.add(String.valueOf(AppDatabaseHelper.BetslipStatus.REFUNDED.getCode()));
                        filters.add(String.valueOf(AppDatabaseHelper.BetslipStatus.TO_BE_REFUNDED.getCode()));
                    }
                    if (filter.getStatus().compareTo(AppDatabaseHelper.BetslipStatus.LOST) == 0)
                        filters.add(String.valueOf(AppDatabaseHelper.BetslipStatus.EXPIRED.getCode()));
                }
                else if (filter.getType() == BetslipFilter.FilterType.DATE_FROM || filter.getType() == BetslipFilter.FilterType.DATE_TO) {
                    // Date filters are added whether or not they are selected. They are
                    // zero-padded to year-month-day, so day 7 and month 3 become "07" and "03".
                    String year = String.valueOf(filter.getYear());
                    String day = String.valueOf(filter.getDay());
                    String month = String.valueOf(filter.getMonth());
                    if (day.length() == 1)
                        day = "0" + day;
                    if (month.length() == 1)
                        month = "0" + month;
                    filters.add(year + "-" + month + "-" + day);
                }
                else if (filter.getType() == BetslipFilter.FilterType.MANUAL && _filter.selected) {
                    // Added only when the manual-only switch is on (it starts off).
                    filters.add("manual");
                }
            }

            // Each page number maps to its own query, and an unknown page leaves the list empty,
            // which shows the no-results text.
            switch (pageNumber) {
                case 0:
                    // Page 0 builds no status filters, so the list holds only dates and "manual".
                    // After the move it reads from date, to date, manual. add(2, …) needs at least
                    // two entries before it.
                    if (filters.contains("manual")) {
                        filters.remove("manual");
                        filters.add(2, "manual");
                    }
                    betslips = databaseHelper.getPlacedBetslips(filters);
                    break;
                case 1:
                    betslips = databaseHelper.getBetslipsByStatus(filters);
                    break;
                case 2:
                    betslips = databaseHelper.getBetslipsInRange(filters);
                    break;
                case 3:
                    betslips = databaseHelper.getFavoriteBetslips(filters);
                    break;
                case 4:
                    betslips = databaseHelper.getDeletedBetslips(filters);
                    break;
                default:
                    log("ShowBetslipsAsyncTask > Undefined pageNumber("+pageNumber+")");
                    break;
            }

            // The adapter is built here on the background thread, and onPostExecute only attaches
            // it.
            showBetslips(betslips);

            return "ShowBetslipsAsyncTask > Data loaded";
        }

        protected void onProgressUpdate(Integer[] values) {
            log("ShowBetslipsAsyncTask > onProgressUpdate: " + values[0]);
        }

        /**
         * First saves the current scroll position and pixel offset of the first visible row so
         * onPostExecute can restore them after the adapter is replaced. Then it labels each
         * betslip, sorts the distinct labels and emits items grouped under each label.
         */
        private void showBetslips(ArrayList<Betslip> storedBetslips) {
            log("showBetslips with storedBetslips...");

            // When there is no layout manager, or the first visible row has no view, the restore
            // target falls back to the top.
            if (recyclerView.getLayoutManager() != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
                View item = layoutManager.findViewByPosition(scrollPosition);
                if (item != null)
                    scrollOffset = item.getTop();
                else {
                    scrollPosition = 0;
                    scrollOffset = 0;
                }
            }
            else {
                scrollPosition = 0;
                scrollOffset = 0;
            }

            List<String> dateHeading = new ArrayList<String>();
            List<String> dateLabels = new ArrayList<String>();
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            Calendar twoDaysAgo = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            twoDaysAgo.add(Calendar.DATE, -2);

            // The leading letter of each label sets the heading order when sorted and is stripped before display
            String[] months = new String[12];
            months[0] = "p"+context.getString(R.string.january);
            months[1] = "o"+context.getString(R.string.february);
            months[2] = "n"+context.getString(R.string.march);
            months[3] = "m"+context.getString(R.string.april);
            months[4] = "l"+context.getString(R.string.may);
            months[5] = "k"+context.getString(R.string.june);
            months[6] = "j"+context.getString(R.string.july);
            months[7] = "i"+context.getString(R.string.august);
            months[8] = "h"+context.getString(R.string.september);
            months[9] = "g"+context.getString(R.string.october);
            months[10] = "f"+context.getString(R.string.november);
            months[11] = "e"+context.getString(R.string.december);
            // Today, yesterday, two days ago and this month sort ahead of every month label, whose
            // letters begin at e.
            final String block1 = "a";
            final String block2 = "b";
            final String block3 = "c";
            final String block4 = "d";
            String today_value = context.getString(R.string.today);
            String yesterday_value = context.getString(R.string.yesterday);
            String two_days_ago_value = context.getString(R.string.two_days_ago);
            String this_month_value = context.getString(R.string.this_month);

            Calendar datePlaced;
            for (Betslip betslip : storedBetslips) {

                // If the date fails to parse, datePlaced keeps the current time, so the betslip is
                // labelled today.
                datePlaced = Calendar.getInstance();
                try {
                    datePlaced.setTime(DateFormats.isoDateTime.parse(betslip.getInvoice().getEBetslipDate()));
                }
                catch (ParseException e) {
                    database.insertLog(MyLog.CreateErrorLog("[showBetslips datePlaced.setTime ] " + e.getMessage()));
                    e.printStackTrace();
                }
                String dateLabel;
                // The checks run from the most recent day outward, so a slip from two days ago
                // within this month gets the two-days-ago label, not this-month.
                if (datePlaced.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && datePlaced.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && datePlaced.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    dateLabel = block1 + today_value;
                }
                else if (datePlaced.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                        && datePlaced.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                        && datePlaced.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
                    dateLabel = block2 + yesterday_value;
                }
                else if (datePlaced.get(Calendar.YEAR) == twoDaysAgo.get(Calendar.YEAR)
                        && datePlaced.get(Calendar.MONTH) == twoDaysAgo.get(Calendar.MONTH)
                        && datePlaced.get(Calendar.DAY_OF_MONTH) == twoDaysAgo.get(Calendar.DAY_OF_MONTH)) {
                    dateLabel = block3 + two_days_ago_value;
                }
                else if (datePlaced.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && datePlaced.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                    dateLabel = block4 + this_month_value;
                }
                else {
                    // Older slips get their month's letter moved up 12 places for each year back,
                    // with the year appended. March of the year before has 'n' (110) + 12 = 122
                    // 'z', so it sorts after every current-year month (e to p). December of that
                    // year has 'q', so it comes first among them.
                    dateLabel = (char) (months[datePlaced.get(Calendar.MONTH)].charAt(0) + 12 * (today.get(Calendar.YEAR) - datePlaced.get(Calendar.YEAR))) + months[datePlaced.get(Calendar.MONTH)].substring(1)+" "+datePlaced.get(Calendar.YEAR);
                }

                dateLabels.add(dateLabel);

                // dateLabels stays parallel to storedBetslips, one entry per slip, while
                // dateHeading holds each label once.
                if (!dateHeading.contains(dateLabel))
                    dateHeading.add(dateLabel);

                // Sorting by the prefix letter orders headings newest first. It runs on every
                // pass, so the list is sorted when the loop ends.
                Collections.sort(dateHeading);
            }

            ArrayList<BetslipItem> items = new ArrayList<BetslipItem>();
            BetslipItem item;
            int betslipsCount;
            int dateLabelPosition;

            // Each heading scans all betslips, so items keep the database order within a group,
            // and groups follow the sorted heading order.
            for (String header : dateHeading) {
                header = header.substring(1);

                betslipsCount = 0;
                dateLabelPosition = 0;
                for (Betslip betslip : storedBetslips) {
                    // dateLabelPosition walks dateLabels in step with storedBetslips. Labels are
                    // compared with their sort prefix removed.
                    String dateLabel = dateLabels.get(dateLabelPosition);
                    dateLabel = dateLabel.substring(1);
                    if (dateLabel.equals(header)) {
                        betslipsCount++;
                        item = new BetslipItem();
                        item.setBetslip(betslip);
                        item.setTitle(header);
                        // Only the first betslip of each group shows the heading.
                        item.setHeaderVisible(betslipsCount == 1 ? true : false);
                        items.add(item);
                    }
                    dateLabelPosition++;
                }
            }

            adapter = new BetslipsAdapter(items, activity);
        }

        protected void onPostExecute(String result) {
            // Whether rows or the no-results text are shown, the spinner is hidden and the
            // activity is told loading has finished.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
                if (recyclerView.getLayoutManager() != null) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, (int) scrollOffset);
                }
            }
            else {
                recyclerView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            activity.setDataLoaded(true);
        }
    }

    @Override
    public boolean loadData() {
        // Returns the element at index 1 of the boolean array from getBettingHistory as the
        // refresh result.
        return manager.getBettingHistory(false, false)[1];
    }

    @Override
    public void onRefreshSuccess() {
        // After a successful refresh the list is rebuilt from the database with the current
        // filters.
        showBetslips();
    }

    /**
     * Replaces the filter list each time it is called. Page 1 offers won, lost, cancelled and
     * paid. Pages 2 to 4 offer every status except ALL, FAVORITE and the three folded in by the
     * task. Page 0, which has no case here, offers none.
     */
    public void prepareFilters() {
        log("prepareFiltersList...");
        filters = new ArrayList<Filter>();

        for (AppDatabaseHelper.BetslipStatus status : AppDatabaseHelper.BetslipStatus.values()) {
            if (status.equals(AppDatabaseHelper.BetslipStatus.ALL) || status.equals(AppDatabaseHelper.BetslipStatus.FAVORITE) || status.equals(AppDatabaseHelper.BetslipStatus.REFUNDED)
                    || status.equals(AppDatabaseHelper.BetslipStatus.TO_BE_REFUNDED) || status.equals(AppDatabaseHelper.BetslipStatus.EXPIRED))
                continue;
            Boolean show = false;
            switch (pageNumber) {
                case 1:
                    if (status == AppDatabaseHelper.BetslipStatus.WON
                            || status == AppDatabaseHelper.BetslipStatus.LOST
                            || status == AppDatabaseHelper.BetslipStatus.CANCELLED
                            || status == AppDatabaseHelper.BetslipStatus.PAID
                            || status == AppDatabaseHelper.BetslipStatus.EXPIRED) {
                        show = true;
                    }
                    break;
                case 2:
                    show = true;
                    break;
                case 3:
                    show = true;
                    break;
                case 4:
                    show = true;
                    break;
            }
            if (show) {
                BetslipFilter filter = new BetslipFilter();
                filter.setType(BetslipFilter.FilterType.STATUS);
                filter.name = status.getLongLabel();
                filter.setStatus(status);
                filter.selected = true;
                this.filters.add(filter);
            }
        }

        // The status heading goes in front only when at least one status filter exists.
        if (!this.filters.isEmpty()) {
            BetslipFilter filter = new BetslipFilter();
            filter.setType(BetslipFilter.FilterType.SEPARATOR);
            filter.name = getString(R.string.status_filters);
            filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
            filter.selected = true;
            this.filters.add(0, filter);
        }

        // The separators are marked selected with status ALL, and the task skips SEPARATOR
        // entries.
        BetslipFilter filter = new BetslipFilter();
        filter.setType(BetslipFilter.FilterType.SEPARATOR);
        filter.name = "General Filters";
        filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
        filter.selected = true;
        this.filters.add(filter);

        // Starts unselected, so the manual-only argument is left out until the user turns it on.
        filter = new BetslipFilter();
        filter.setType(BetslipFilter.FilterType.MANUAL);
        filter.name = "Manual Betslips Only";
        filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
        filter.selected = false;
        this.filters.add(filter);

        filter = new BetslipFilter();
        filter.setType(BetslipFilter.FilterType.SEPARATOR);
        filter.name = getString(R.string.date_filters);
        filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
        filter.selected = true;
        this.filters.add(filter);

        BetslipFilter _filter = new BetslipFilter();
        _filter.setType(BetslipFilter.FilterType.DATE_FROM);
        _filter.name = getString(R.string.set_from_date);
        _filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
        _filter.selected = true;
        Calendar dateFrom = Calendar.getInstance();
        // The default range covers the last 14 days up to today.
        dateFrom.add(Calendar.DATE, -14);
        _filter.setYear(dateFrom.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to give month numbers 1 to 12 for the date
        // strings.
        _filter.setMonth(dateFrom.get(Calendar.MONTH)+1);
        _filter.setDay(dateFrom.get(Calendar.DAY_OF_MONTH));
        this.filters.add(_filter);

        _filter = new BetslipFilter();
        _filter.setType(BetslipFilter.FilterType.DATE_TO);
        _filter.name = getString(R.string.set_to_date);
        _filter.setStatus(AppDatabaseHelper.BetslipStatus.ALL);
        _filter.selected = true;
        Calendar dateTo = Calendar.getInstance();
        _filter.setYear(dateTo.get(Calendar.YEAR));
        _filter.setMonth(dateTo.get(Calendar.MONTH)+1);
        _filter.setDay(dateTo.get(Calendar.DAY_OF_MONTH));
        this.filters.add(_filter);
    }
}
