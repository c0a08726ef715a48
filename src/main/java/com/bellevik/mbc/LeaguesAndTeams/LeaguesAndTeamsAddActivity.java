/*
 * Lets the user search for leagues (page 0) or teams (any other page number) through the
 * action-bar search view, then follow or unfollow a result by tapping it. Submitting a query of
 * three or more characters starts SearchLeaguesOrTeamsTask, which fetches matches through Manager
 * in the background and maps them to rows. Its onPostExecute fills the list and installs a tap
 * handler that toggles the item in AppDatabaseHelper. A newly followed item then starts
 * AddLeagueOrTeamTask to register its schedule. The added flag, set by the tap handler and read by
 * closeActivity, decides whether the markets page is refreshed when the activity closes.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import africabet.zimbabwe.mbc.R;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.markets.MainPageFragment;
import com.bellevik.mbc.markets.MainPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class LeaguesAndTeamsAddActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Bound to this activity and shared by the search, the schedule registration and the
     * re-registration of followed leagues and teams on close.
     */
    private final Manager manager = new Manager(this);

    /**
     * 0 selects leagues. The search, hint and title treat any other value as teams, while the tap
     * handler and AddLeagueOrTeamTask act only for 1. It stays 0 when the intent has no
     * PAGE_NUMBER_KEY.
     */
    private int pageNumber;
    private RelativeLayout searchResultsLayout;
    private ProgressBar progressBar;
    /**
     * When true, closeActivity refreshes the markets page itself instead of returning a result to
     * the caller.
     */
    private boolean fromMarkets;
    private AppDatabaseHelper database;
    private SearchLeaguesOrTeamsTask searchTask;
    private ListView searchResults;
    private LinearLayout noSearchResultsLayout;
    /**
     * Becomes true on the first tap that follows a new item and is not cleared by a later
     * unfollow; closeActivity reads it.
     */
    private boolean added = false;
    private FormatUtils formatUtils;
    private Toolbar toolbar;

    @SuppressLint("LongLogTag")
    private void log(String message) {}

    /**
     * Finishes in one of two ways. Opened from markets, it redraws the current main page's matches
     * and re-registers followed leagues and teams through Manager, but only if something was
     * followed. Otherwise it returns RESULT_OK with an extra naming this activity, so the caller
     * can tell which screen returned.
     */
    private void closeActivity() {
        if (fromMarkets) {
            if (added) {
                // Assumes the current fragment is a MainPagerAdapter whose swipeFragment is a
                // MainPageFragment; any other type throws ClassCastException here.
                MainPagerAdapter adapter = (MainPagerAdapter) MainActivity.getInstance().getCurrentFragment();
                MainPageFragment fragment = (MainPageFragment) adapter.swipeFragment;
                fragment.showMatches();
                manager.registerLeaguesAndTeams();
            }
            finish();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("INTENT_RESULT_CODE", "LeaguesAndTeamsAddActivity");
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate...");
        setContentView(R.layout.leagues_and_teams_add_activity);

        database = AppDatabaseHelper.getInstance(this);
        formatUtils = new FormatUtils(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        searchResultsLayout = findViewById(R.id.searchResultsLayout);

        // Both extras are optional; without them pageNumber stays 0 and fromMarkets stays false.
        if (getIntent().hasExtra("PAGE_NUMBER_KEY")) {
            pageNumber = getIntent().getIntExtra("PAGE_NUMBER_KEY", 0);
            log("mPageNumber: " + pageNumber);
        }

        if (getIntent().hasExtra("fromMarkets")) {
            fromMarkets = getIntent().getBooleanExtra("fromMarkets", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_leagues_and_teams_add_activity, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchButton = menu.findItem(R.id.search_button);
        final SearchView searchView = (SearchView) searchButton.getActionView();

        // The hint is wrapped in small tags and parsed as HTML so it renders in a smaller size.
        // Page 0 gets the league hint and every other page gets the team hint.
        String searchBoxHint = "<small>" + getResources().getString(pageNumber == 0 ? R.string.search_hint_leagues : R.string.search_hint_teams) + "</small>";
        // The two-argument Html.fromHtml with a mode flag exists only from Android N; older
        // releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            searchView.setQueryHint(Html.fromHtml(searchBoxHint, Html.FROM_HTML_MODE_LEGACY));
        } else {
            searchView.setQueryHint(Html.fromHtml(searchBoxHint + "</small>"));
        }

        // These views are looked up here rather than in onCreate. SearchLeaguesOrTeamsTask still
        // finds them set, because a query can only be submitted through the search view created in
        // this method.
        searchResults = findViewById(R.id.lvLeaguesAndTeamsSearchResults);
        noSearchResultsLayout = findViewById(R.id.llNoSearchResults);
        noSearchResultsLayout.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.pbSearch);
        progressBar.setVisibility(View.GONE);

        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Keeps the search field open as a text box rather than collapsing to an icon.
        searchView.setIconifiedByDefault(false);

        searchButton.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                log("onMenuItemActionCollapse...");
                return true; /* return true to collapse action view */
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                log("onMenuItemActionExpand...");
                item.getActionView().requestFocus();
                item.getActionView().requestFocusFromTouch();
                return true; /* return true to expand action view */
            }
        });

        // Attaching the search view shows the results area and clears any old query. Detaching it,
        // for example when the action view collapses, hides the results and closes the activity,
        // so leaving the search acts as going back.
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View arg0) {
                log("onViewAttachedToWindow...");
                searchResultsLayout.setVisibility(View.VISIBLE);
                searchView.setQuery("", false);
            }

            @Override
            public void onViewDetachedFromWindow(View arg0) {
                log("onViewDetachedFromWindow...");
                searchResultsLayout.setVisibility(View.GONE);
                closeActivity();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                log("onQueryTextSubmit...");
                // Trims and collapses runs of spaces: "  ab   c " becomes "ab c", 4 characters,
                // which passes the length check; "a  b" becomes "a b", exactly 3, which also
                // passes.
                query = query.trim().replaceAll(" +", " ");
                // An empty query does nothing and one or two characters show a toast; both return
                // true, marking the submit as handled. A valid query starts a new task and returns
                // false, leaving the SearchView its default handling.
                if (!query.equals("") && !query.equals(" ")) {
                    if (query.length() < 3) {
                        FormatUtils.showToast(getApplicationContext(), getResources().getString(R.string.search_3_characters_error), 2.0);
                    } else {
                        searchTask = new SearchLeaguesOrTeamsTask(query);
                        searchTask.execute();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                log("onQueryTextChange...");
                return false;
            }
        });

        // Opens the search field as soon as the menu is shown, without a tap.
        searchButton.expandActionView();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through closeActivity so the markets refresh or the activity
        // result is applied; the superclass still receives the call afterwards.
        if (item.getItemId() == android.R.id.home) {
            log("onOptionsItemSelected(home)");
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume...");
        toolbar.setTitle(getResources().getString(pageNumber == 0 ? R.string.title_activity_leagues_and_teams_add_activity_leagues : R.string.title_activity_leagues_and_teams_add_activity_teams));
    }

    /**
     * Runs one search. onPreExecute swaps the empty-state layout for the spinner, doInBackground
     * fetches and maps the matches, and onPostExecute binds them to the list. teams and rows stay
     * index-aligned, which the tap handler relies on to turn a list position back into the fetched
     * item.
     */
    private class SearchLeaguesOrTeamsTask extends AsyncTask<Integer, Void, String> {

        private final String query;
        private ArrayList<LeagueOrTeam> teams;
        private final ArrayList<LeagueOrTeamRow> rows = new ArrayList<>();

        SearchLeaguesOrTeamsTask(String inQuery) {
            query = inQuery;
        }

        @Override
        protected void onPreExecute() {
            log("SearchAsyncTask onPreExecute...");
            // onPreExecute already runs on the main thread, so posting to the main looper only
            // defers the visibility change until after the current message.
            android.os.Handler uiHandler = new android.os.Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    noSearchResultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs off the main thread. The object type comes from pageNumber: League for 0 and
            // Team for anything else.
            teams = manager.searchLeaguesOrTeams(query, pageNumber == 0 ? GetLeagueOrTeamRequest.eApplicationObjectType.League : GetLeagueOrTeamRequest.eApplicationObjectType.Team);

            for( LeagueOrTeam team: teams ) {
                LeagueOrTeamRow row = new LeagueOrTeamRow();
                row.setObjectType(pageNumber == 0 ? GetLeagueOrTeamRequest.eApplicationObjectType.League : GetLeagueOrTeamRequest.eApplicationObjectType.Team);
                row.setName(team.getName());
                row.setSubtitle(team.getListOutput());
                row.setObjectId(team.getId());
                // The row keeps only the crest URL rather than a downloaded bitmap.
                row.setImageUrl(team.getCrestUrl());
                rows.add(row);
            }
            return "SearchAsyncTask > Data loaded";
        }

        @Override
        protected void onPostExecute(String message) {
            final LeagueOrTeamArrayAdapter adapter = new LeagueOrTeamArrayAdapter(getApplicationContext(),
                    R.layout.initial_league_or_team_item, rows);
            searchResults.setAdapter(adapter);

            formatUtils.setListViewHeight(adapter, searchResults, 45, 0, false);

            searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap toggles the item. An item already followed is deleted; otherwise it
                    // is inserted, and both itemAdded and the activity-wide added flag become
                    // true. For a pageNumber other than 0 or 1 the database is untouched and
                    // itemAdded stays false, so the Removed branch below runs.
                    LeagueOrTeam team = teams.get(position);
                    boolean itemAdded = false;

                    if (pageNumber == 0) {
                        if (database.leagueExists(String.valueOf(team.getId()))) {
                            database.deleteFollowedLeagues(new String[]{String.valueOf(team.getId())});
                        } else {
                            database.insertFollowedLeagues(new ArrayList<>(Collections.singletonList(team)));
                            itemAdded = added = true;
                        }
                    } else if (pageNumber == 1) {
                        if (database.teamExists(String.valueOf(team.getId()))) {
                            database.deleteFollowedTeams(new String[]{String.valueOf(team.getId())});
                        } else {
                            database.insertFollowedTeams(new ArrayList<>(Collections.singletonList(team)));
                            itemAdded = added = true;
                        }
                    }

                    // Updates the tapped row's added state in place and redraws the list so the
                    // row reflects the toggle.
                    rows.get(position).setAdded(itemAdded);
                    adapter.notifyDataSetChanged();

                    if(!itemAdded) {
                        FormatUtils.showToast(getApplicationContext(), "Removed " + team.getName(), 0.5);
                        // Both branches set LeaguesAndTeamsPagerFragment's items-deleted flag,
                        // whether the item was removed or added.
                        LeaguesAndTeamsPagerFragment.setItemsDeleted(true);
                    } else {
                        LeaguesAndTeamsPagerFragment.setItemsDeleted(true);
                        // The database row is already written, so the follow is recorded before
                        // schedule registration, which runs through Manager in its own background
                        // task, finishes.
                        new AddLeagueOrTeamTask(team, adapter, rows, position).execute();
                    }
                }
            });
            progressBar.setVisibility(View.GONE);
            // An empty result list leaves the no-results layout visible.
            noSearchResultsLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Registers the schedule for one newly followed league or team in the background, then shows
     * an Added toast on the main thread.
     */
    private class AddLeagueOrTeamTask extends AsyncTask<Void, Void, Boolean> {

        final LeagueOrTeam team;
        final LeagueOrTeamArrayAdapter adapter;
        final ArrayList<LeagueOrTeamRow> rows;
        final int position;

        AddLeagueOrTeamTask(LeagueOrTeam item, LeagueOrTeamArrayAdapter _adapter, ArrayList<LeagueOrTeamRow> _rows, int _position) {
            team = item;
            adapter = _adapter;
            rows = _rows;
            position = _position;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            log("GetScheduleAsyncTask > doInBackground...");
            // A league registers by its league translation id and a team by its team translation
            // id, each in a one-element list. Any other pageNumber skips registration but still
            // returns true.
            if (pageNumber == 0)
                manager.registerSchedule(new ArrayList<>(Collections.singletonList(team.getLeagueTranslationId())), GetLeagueOrTeamRequest.eApplicationObjectType.League);
            else if (pageNumber == 1)
                manager.registerSchedule(new ArrayList<>(Collections.singletonList(team.getTeamTranslationId())), GetLeagueOrTeamRequest.eApplicationObjectType.Team);

            return true;
        }

        @Override
        protected void onPreExecute() {
            log("GetScheduleAsyncTask > onPreExecute...");

        }

        @Override
        protected void onPostExecute(Boolean result) {
            log("GetScheduleAsyncTask > onPostExecute...");
            // Shown once doInBackground returns; since it always returns true, no failure case is
            // reported here.
            FormatUtils.showToast(getApplicationContext(), "Added " + team.getName(), 0.5);
        }
    }

}
