/*
 * Runs the main screen. A navigation drawer either swaps one of three content pagers into a single
 * frame or launches secondary screens, the toolbar offers a search over stored betslips, and a
 * sign-in flow decides which screen appears first. On creation the activity builds its views,
 * checks connectivity and starts sign-in online (request 1001) or offline (1002). onActivityResult
 * then marks the session, fills the drawer header and posts the choice of start fragment.
 * currentFragment is the shared state that filters, search mode, refresh and the leagues page all
 * check by type before casting. Search typing is debounced by a Timer, and a static weak reference
 * lets other classes reach the live activity to lock touches, toggle loading or report network
 * loss.
 */
package com.bellevik.mbc;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.About.AboutActivity;
import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.BetslipsFilters.BetslipFilterActivity;
import com.bellevik.mbc.Common.SwipeRefreshFragment;
import com.bellevik.mbc.InitialSetup.InitialSetupActivity;
import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsFragment;
import com.bellevik.mbc.LeaguesAndTeams.LeaguesAndTeamsPagerFragment;
import com.bellevik.mbc.Login.LoginActivity;
import com.bellevik.mbc.Logs.LogActivity;
import com.bellevik.mbc.MarketsFilters.MarketFilterActivity;
import com.bellevik.mbc.News.NewsActivity;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Betslip.Selection;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.Search.BetslipSearchAdapter;
import com.bellevik.mbc.Search.SuggestionSearchAdapter;
import com.bellevik.mbc.Settings.SettingsActivity;
import com.bellevik.mbc.SignIn.SignInActivity;
import com.bellevik.mbc.betslips.BetslipsFragment;
import com.bellevik.mbc.betslips.BetslipsFragment2;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.markets.MainPageFragment;
import com.bellevik.mbc.markets.MainPagerAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the drawer's item listener itself, so navigationView reports taps to
 * onNavigationItemSelected. Most state lives in fields because drawer, menu, search and result
 * callbacks arrive at different times and must all see the same fragment and sign-in flags.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Instance of this Activity reference to be used from other classes
    private static WeakReference<MainActivity> activityRef;

    // Variables used for handling search events
    private MenuItem searchMenuItem, filterMenuItem;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout searchResultsLayout;
    private ListView suggestionsList, searchResultsList;
    private LinearLayout noResultsLayout;
    private ProgressBar searchProgress;
    private SearchView searchView;
    private TextView allResultsText;
    private Snackbar networkSnackbar;
    /**
     * Together with searchTimerTask, debounces typing: each text change cancels both and schedules
     * a fresh task, so only the last change before a 500 ms pause starts a search.
     */
    private Timer searchTimer;
    private TimerTask searchTimerTask;
    /**
     * Kept so notifySearchQuery can replay the current text through the same debounce path after
     * returning from betslip details.
     */
    private SearchView.OnQueryTextListener queryListener;
    /**
     * Holds the latest search started by the timer task.
     */
    private SearchTask searchTask;

    /**
     * Shown by setLoading(true) over the content while the drawer and menu items are locked.
     */
    private View overlayView;

    // Global variable holding the current active Fragment
    private Fragment currentFragment;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Drawer header view, reused to fill the app title, the user's name and email, and the round
     * account photo.
     */
    private View navHeaderView;

    // Database handler
    private AppDatabaseHelper database;
    /**
     * Used by SearchTask to size the suggestion and result lists after their adapters are set.
     */
    private FormatUtils listHelper;
    /**
     * Session singleton whose current user feeds the drawer header and the account menu items. It
     * must hold a user once sign-in has returned, since updateAccountInfo and updateMenuAccount
     * read it without a null check.
     */
    private final Manager sessionManager = Manager.getInstance();

    /**
     * touchEnabled gates every touch in dispatchTouchEvent. signedIn and signedInOffline are set
     * only by the sign-in results 1001 and 1002. The two OnStart flags come from the launch intent
     * extras and are read and cleared once after an online sign-in.
     */
    private boolean
            touchEnabled = true,
            signedIn = false,
            signedInOffline = false,
            networkConnected, openBetslipsOnStart, openMatchesOnStart;
    /**
     * False until a page reports its list loaded through setDataLoaded; isBusy returns its
     * inverse.
     */
    private boolean dataLoaded = false;

    /**
     * Switches the main frame to the pager for a drawer id. A new fragment is built only when the
     * current one is of another type, so picking the item already shown re-commits the same
     * instance. Arguments reach the leagues pager only when it is newly created: openLeaguesPage
     * with position 2 while matches is shown creates a leagues pager whose arguments hold
     * PAGE_NUMBER_KEY 2. An unknown id leaves currentFragment as it was and still commits a
     * replace with it.
     */
    private void showFragment(int id, Bundle arguments) {

        switch (id) {

            case R.id.nav_matches: {

                // Test if current fragment is the required one
                if (currentFragment == null || !(currentFragment instanceof MainPagerAdapter)) {
                    // Update menu items visibility
                    setSearchMenuVisible(true);
                    currentFragment = new MainPagerAdapter();
                    currentFragment.setArguments(null);
                }
            }
            break;

            case R.id.nav_leagues_and_teams: {

                // Test if current fragment is the required one
                if (currentFragment == null || !(currentFragment instanceof LeaguesAndTeamsPagerFragment)) {
                    // Update menu items visibility
                    setSearchMenuVisible(false);
                    // The leagues pager is the only target that receives the caller's bundle, and
                    // it hides the search and filter items.
                    currentFragment = new LeaguesAndTeamsPagerFragment();
                    currentFragment.setArguments(arguments);
                }
            }
            break;

            case R.id.nav_betslips: {

                // Test if current fragment is the required one
                if (currentFragment == null || !(currentFragment instanceof BetslipsFragment2)) {
                    // Update menu items visibility
                    setSearchMenuVisible(true);
                    currentFragment = new BetslipsFragment2();
                    currentFragment.setArguments(null);
                }
            }
            break;

            default: {

                // Log errors
                logDebug("showFragment > undefined id(" + id + ")");
            }
        }

        // Show the new fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFrameLayout, currentFragment)
                .commit();
    }

    /**
     * Both items stay null until onCreateOptionsMenu has run, so a call made before the menu
     * exists changes nothing.
     */
    private void setSearchMenuVisible(Boolean visible) {

        if (searchMenuItem != null)
            searchMenuItem.setVisible(visible);

        if (filterMenuItem != null)
            filterMenuItem.setVisible(visible);
    }

    private void logDebug(String message) {
    }

    /**
     * Every sign-in goes through here. The request code chosen by the caller, 1001 for online or
     * 1002 for offline, decides which branch of onActivityResult handles the return.
     * networkConnected is refreshed first so it reflects the state at the moment sign-in began.
     */
    private void startSignIn(int requestCode) {

        // Initiating the sign in activity...
        Intent signInIntent = new Intent(this, SignInActivity.class);

        // Update network status
        networkConnected = isNetworkAvailable();

        startActivityForResult(signInIntent, requestCode);
    }

    /**
     * Launches the secondary screen for a drawer id. Initial setup, link account and settings use
     * request codes 3001, 2001 and 20021 so their returns reach onActivityResult. About, logs and
     * news are started without expecting a result, and unknown ids only reach the debug log.
     */
    private void openActivity(int id) {

        Intent intent;
        switch (id) {

            case R.id.nav_about: {

                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.nav_initial_setup: {

                intent = new Intent(this, InitialSetupActivity.class);
                startActivityForResult(intent, 3001);
            }
            break;

            case R.id.nav_link_account: {

                intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 2001);
            }
            break;

            case R.id.nav_logs: {

                intent = new Intent(this, LogActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.nav_news: {

                intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.nav_settings: {

                intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 20021);
            }
            break;

            default: {

                // Log errors
                logDebug("showActivity > undefined id(" + id + ")");
            }
        }
    }

    /**
     * Static access for other classes. It returns null before the first onCreate or after the
     * referenced activity has been garbage collected, so callers must check the result.
     */
    public static MainActivity getInstance() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Weak, so the static field does not keep a destroyed activity in memory; each onCreate
     * replaces the reference with the newest instance.
     */
    private static void setInstance(MainActivity instance) {
        activityRef = new WeakReference<>(instance);
    }

    /**
     * Opens the filter screen that matches the shown pager and hands it the active page's number
     * and current filter list. The result is recognised in onActivityResult by its
     * INTENT_RESULT_CODE extra, which writes the edited list back to the same page. Nothing starts
     * when another fragment is shown or the pager has no swipeFragment yet.
     */
    private void openFilters() {

        Intent intent = null;
        SwipeRefreshFragment page = null;

        if (currentFragment != null && currentFragment instanceof BetslipsFragment2) {

            intent = new Intent(this, BetslipFilterActivity.class);
            page = ((BetslipsFragment2) currentFragment).swipeFragment;
        }

        if (currentFragment != null && currentFragment instanceof MainPagerAdapter) {

            intent = new Intent(this, MarketFilterActivity.class);
            page = ((MainPagerAdapter) currentFragment).swipeFragment;
        }

        if (intent != null && page != null) {

            intent.putExtra("ACTIVE_PAGE_NUMBER", page.pageNumber);
            intent.putParcelableArrayListExtra("ACTIVE_PAGE_FILTERS_LIST", page.filters);

            startActivityForResult(intent, 3001);
        }
    }

    /**
     * Must run after setContentView, since every view is looked up by id. The snackbar is created
     * here so later dismiss calls have an instance even before any network error has been shown.
     */
    private void initViews() {

        // Initialize database handlers
        database = AppDatabaseHelper.getInstance(this);
        listHelper = new FormatUtils(this);

        // Find toolbar and set it as the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup overlay
        overlayView = findViewById(R.id.overlay);

        // Find parent layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Create drawer toggle button
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Syncs the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        // Find the navigation menu
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Find the header
        navHeaderView = navigationView.getHeaderView(0);

        // Define search layout
        searchResultsLayout = (RelativeLayout) findViewById(R.id.searchResultsLayout);

        // Initializing main coordinator layout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Initializing snackbar
        networkSnackbar = Snackbar
                .make(
                        coordinatorLayout,
                        getApplicationContext().getString(R.string.network_error),
                        Snackbar.LENGTH_INDEFINITE);

        // Setup the app title
        TextView appTitle = (TextView) navHeaderView.findViewById(R.id.tvAppTitle);
        appTitle.setText("Sportsbook Demo");

        // Posted rather than called directly, so the debug preference and menu visibility are
        // applied on the main looper after onCreate returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateNavMenu();
            }
        });
    }

    /**
     * Fills the drawer header from the session user, and does nothing until one of the sign-in
     * flags is set. With no stored image the photo view is cleared and the method returns early.
     * Otherwise the bytes are decoded here, and AccountPhotoTask crops them to a circle off the
     * main thread before showing them.
     */
    private void updateAccountInfo() {

        User user = sessionManager.getCurrentUser();

        if (signedIn || signedInOffline) {
            logDebug("setGoogleInfo > mSignedIn is true");

            TextView fullName = (TextView) navHeaderView.findViewById(R.id.tvFullName);
            if (fullName != null) {

                fullName.setText(user.getFullName());
            } else logDebug("tvFullName is NULL!");

            TextView email = (TextView) navHeaderView.findViewById(R.id.tvEmail);
            if (email != null) {

                email.setText(user.getEmail());
            } else logDebug("tvEmail is NULL!");

            // Set the account photo
            if (user.getImageByteArray() == null) {
                ((ImageView) navHeaderView.findViewById(R.id.ivAccountPhoto)).setImageDrawable(null);
                return;
            }
            Bitmap accountPhoto = BitmapFactory.decodeByteArray(user.getImageByteArray(), 0, user.getImageByteArray().length);
            new AccountPhotoTask().execute(accountPhoto);
        }
    }

    /**
     * Toggles between the Link Account entry and the username entry. isLoggedIn() returning 0
     * shows Link Account; any other value shows the username as the item's title. Called after
     * sign-in, settings, initial setup and linking so the drawer matches the session.
     */
    private void updateMenuAccount() {

        User user = sessionManager.getCurrentUser();

        Menu navMenu = navigationView.getMenu();
        MenuItem itemLink = navMenu.findItem(R.id.nav_link_account);
        MenuItem itemAccount = navMenu.findItem(R.id.nav_username);

        if (user.isLoggedIn() == 0) {

            // Make Link Account visible
            itemLink.setVisible(true);
            itemAccount.setVisible(false);
        } else {

            // Hide Link Account menu
            itemLink.setVisible(false);

            itemAccount.setVisible(true);
            itemAccount.setTitle(user.getUsername());
        }
    }

    /**
     * Replays the current search text through queryListener, which restarts the 500 ms debounce
     * and reruns the search. Used so the results reflect changes made in betslip details.
     */
    private void notifySearchQuery() {
        queryListener.onQueryTextChange(searchView.getQuery().toString());
    }

    /**
     * Checks connectivity. When offline it shows an indefinite snackbar on the given activity's
     * content view and returns true; when online it dismisses the current snackbar and returns
     * false. Retry calls this method again, and only once the network is back does it finish that
     * activity and start an online sign-in with request 1001. Each new snackbar replaces
     * networkSnackbar, so a later dismiss targets the latest one shown.
     */
    public boolean showNetworkErrorSnackbar(final Activity activity) {

        boolean isNetworkMissing = false;
        networkConnected = isNetworkAvailable();

        if (!networkConnected) {

            isNetworkMissing = true;
            networkSnackbar = Snackbar
                    .make(
                            activity.getWindow().getDecorView().findViewById(android.R.id.content),
                            getApplicationContext().getString(R.string.network_error),
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(getApplicationContext().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!showNetworkErrorSnackbar(activity)) {

                                // Finish current activity
                                activity.finish();

                                // Initialize Sign In
                                startSignIn(1001);
                            }
                        }
                    });
            networkSnackbar.show();
        } else networkSnackbar.dismiss();

        return isNetworkMissing;
    }

    /**
     * Routes screen items to openActivity and content items to showFragment; ids in neither group
     * are ignored. The drawer closes in every case, and true is returned so the tapped item is
     * shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.nav_about:
            case R.id.nav_initial_setup:
            case R.id.nav_link_account:
            case R.id.nav_logs:
            case R.id.nav_news:
            case R.id.nav_settings:
                openActivity(id);
                break;

            case R.id.nav_betslips:
            case R.id.nav_leagues_and_teams:
            case R.id.nav_matches:
                showFragment(id, null);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Read by dispatchTouchEvent; while false, every touch on the activity is consumed and never
     * reaches a view.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    // Called when a page finished loading its list: the page is no longer busy and takes touches again
    public void setDataLoaded(boolean loaded) {
        // Passing false only marks the page busy. It does not disable touches, which stays the
        // caller's job through setTouchEnabled.
        this.dataLoaded = loaded;
        if (loaded) setTouchEnabled(true);
    }

    /**
     * True from creation until the first setDataLoaded(true), and again after any
     * setDataLoaded(false).
     */
    public boolean isBusy() {
        return !dataLoaded;
    }

    // Lock the drawer and the menu items while a floating actions menu is expanded
    public void setFabMenuExpanded(boolean expanded) {
        // Shares setLoading's lock, so it has the same requirement that the options menu already
        // exists.
        setLoading(expanded);
    }

    /**
     * If the leagues pager is already shown, its list is reloaded in place and position is
     * ignored; the cast assumes its swipeFragment is a LeaguesAndTeamsFragment. Otherwise the
     * switch is posted to the main looper, the page index travels as PAGE_NUMBER_KEY, and the
     * drawer item is checked by hand because this path does not go through
     * onNavigationItemSelected. currentFragment must not be null here, since its class is read
     * first.
     */
    public void openLeaguesPage(final int position) {

        // Check if the Leagues And Teams page is already shown
        if (currentFragment.getClass() == LeaguesAndTeamsPagerFragment.class) {

            ((LeaguesAndTeamsFragment) ((LeaguesAndTeamsPagerFragment) currentFragment).swipeFragment).showLeaguesAndTeams();
        } else {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // Open Leagues And Teams page
                    Bundle args = new Bundle();
                    args.putInt("PAGE_NUMBER_KEY", position);
                    showFragment(R.id.nav_leagues_and_teams, args);

                    // Update menu item
                    Menu drawerMenu = navigationView.getMenu();
                    MenuItem item = drawerMenu.findItem(R.id.nav_leagues_and_teams);
                    item.setChecked(true);
                }
            });
        }
    }

    /**
     * Locks or unlocks the UI as a set. Locking disables the search and filter items and the
     * toolbar, shows the overlay and locks the drawer closed; unlocking reverses each step. The
     * drawer toggle is then told the state is idle and resynced so its icon matches the new lock
     * mode. The menu items are used without null checks, so this must only run after
     * onCreateOptionsMenu.
     */
    public void setLoading(boolean isLoading) {

        if (isLoading) {

            searchMenuItem.setEnabled(false);
            filterMenuItem.setEnabled(false);
            toolbar.setEnabled(false);
            overlayView.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            drawerToggle.syncState();
        } else {

            searchMenuItem.setEnabled(true);
            filterMenuItem.setEnabled(true);
            toolbar.setEnabled(true);
            overlayView.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            drawerToggle.syncState();
        }
    }

    /**
     * Only the betslips and leagues pagers react; on any other fragment the call does nothing.
     * Entering search hides the toolbar and locks the drawer through setLoading, then passes the
     * same flag to the pager's own bar, and for betslips also to the page controls and the FAB.
     * The work is posted to the main looper, so callers on any thread can use it.
     */
    public void setSearchMode(final boolean searchEnabled) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (currentFragment instanceof BetslipsFragment2 || currentFragment instanceof LeaguesAndTeamsPagerFragment) {

                    // Set toolbar visible or gone
                    toolbar.setVisibility(searchEnabled ? View.GONE : View.VISIBLE);

                    // Lock or unlock the drawer and menu items
                    setLoading(searchEnabled);

                    if (currentFragment instanceof BetslipsFragment2) {

                        BetslipsFragment2 betslipsPager = (BetslipsFragment2) currentFragment;
                        betslipsPager.setOptionsAppBarVisible(searchEnabled);
                        ((BetslipsFragment) betslipsPager.swipeFragment).setControlsEnabled(searchEnabled);
                        betslipsPager.setFabEnabled(searchEnabled);
                    } else if (currentFragment instanceof LeaguesAndTeamsPagerFragment) {

                        LeaguesAndTeamsPagerFragment fragmentPager = (LeaguesAndTeamsPagerFragment) currentFragment;
                        fragmentPager.setOptionsBarVisible(searchEnabled);
                    }
                }
            }
        });
    }

    /**
     * Returns true without dispatching while touches are disabled, which tells the framework the
     * event was handled; otherwise normal dispatch decides.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    // Checks whether a hardware data connection is available
    // Checks whether a hardware wi-fi data connection is available
    public boolean isNetworkAvailable() {

        // Starts as an empty array, so a missing ConnectivityManager yields false instead of a
        // loop over null.
        NetworkInfo[] netInfo = new NetworkInfo[0];
        ConnectivityManager cm = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (cm != null) netInfo = cm.getAllNetworkInfo();

        boolean
                isWifiConnected = false,
                isDataConnected = false;

        // Matches each network by type name, ignoring case; any other type name never counts. A
        // device with wi-fi off and mobile data connected returns true through isDataConnected.
        for (NetworkInfo net : netInfo) {

            if (net.getTypeName().equalsIgnoreCase("WIFI"))
                if (net.isConnected())
                    isWifiConnected = true;

            if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                if (net.isConnected())
                    isDataConnected = true;
        }

        return isWifiConnected || isDataConnected;
    }

    /**
     * Reloads the visible page. Betslips get their list reloaded and the filter header redrawn,
     * and matches get their list reloaded. The leagues pager and a null fragment are left alone.
     * Both casts assume each pager's swipeFragment has the matching page type.
     */
    public void refreshCurrentFragment() {

        if (currentFragment instanceof BetslipsFragment2) {

            BetslipsFragment swipeFragment = (BetslipsFragment) ((BetslipsFragment2) currentFragment).swipeFragment;
            swipeFragment.showBetslips();

            ((BetslipsFragment2) currentFragment).updateFilterHeader();

        } else if (currentFragment instanceof MainPagerAdapter) {

            MainPageFragment swipeFragment = (MainPageFragment) ((MainPagerAdapter) currentFragment).swipeFragment;
            swipeFragment.showMatches();
        }
    }

    /**
     * Handles every screen started for a result. A non-OK result means nothing was confirmed, yet
     * settings may still have changed, so the static changed flag is checked for any request and
     * cleared after the refresh. A return from settings (20021) also prunes old logs and redraws
     * the account. On RESULT_OK, the INTENT_RESULT_CODE extra names the returning screen and picks
     * the follow-up, then the request code handles sign-in and linking, so one return can pass
     * through both parts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        logDebug("onActivityResult(requestCode: " + requestCode + ") (resultCode: " + resultCode + ")");

        if (resultCode != RESULT_OK) {

            if (SettingsActivity.isSettingsChanged()) {

                updateMenuAccount();
                refreshCurrentFragment();

                SettingsActivity.setSettingsChanged(false);
            }

            // Returned from Settings
            if (requestCode == 20021) {

                database.clearOldLogs();
                updateMenuAccount();
                updateAccountInfo();
                refreshCurrentFragment();
            }
        } else {

            // Check if any intent is sent as data
            if (data != null) {

                // Returned from Betslip details
                if (data.hasExtra("INTENT_RESULT_CODE")
                        && data.getStringExtra("INTENT_RESULT_CODE").equals("BetslipDetailsActivity")) {

                    logDebug("onActivityResult > AppConstants.INTENT_RESULT_CODE: BetslipDetailsActivity");

                    // Details may have changed a betslip's state, so the page reloads. When
                    // details was opened from a search result, the query is replayed so the result
                    // list updates too.
                    refreshCurrentFragment();

                    // Refresh search results
                    if (data.getBooleanExtra("IS_FROM_SEARCH", false))
                        notifySearchQuery();

                }

                // Returned from Betslip or Market filters
                else if (data.hasExtra("INTENT_RESULT_CODE")
                        && (data.getStringExtra("INTENT_RESULT_CODE").equals("BetslipFilterActivity")
                        || data.getStringExtra("INTENT_RESULT_CODE").equals("MarketFilterActivity"))) {

                    // The edited filter list returns under the same key openFilters sent it with.
                    // It is written to the active page of whichever pager is shown, and that page
                    // is reloaded.
                    if (data.hasExtra("ACTIVE_PAGE_FILTERS_LIST")) {

                        if (currentFragment != null && currentFragment instanceof BetslipsFragment2) {

                            SwipeRefreshFragment page = ((BetslipsFragment2) currentFragment).swipeFragment;

                            if( data.getExtras() != null)
                                page.filters = data.getExtras().getParcelableArrayList("ACTIVE_PAGE_FILTERS_LIST");

                            refreshCurrentFragment();
                        }

                        if (currentFragment != null && currentFragment instanceof MainPagerAdapter) {

                            SwipeRefreshFragment page = ((MainPagerAdapter) currentFragment).swipeFragment;

                            if( data.getExtras() != null)
                                page.filters = data.getExtras().getParcelableArrayList("ACTIVE_PAGE_FILTERS_LIST");

                            refreshCurrentFragment();
                        }
                    } else logDebug("onActivityResult > AppConstants.INTENT_RESULT_CODE: BetslipFilterActivity  - No ACTIVE_PAGE_FILTERS_LIST KEY!!");
                }

                // Returned from Leagues And Teams
                else if (data.hasExtra("INTENT_RESULT_CODE")
                        && data.getStringExtra("INTENT_RESULT_CODE").equals("LeaguesAndTeamsAddActivity")) {

                    logDebug("onActivityResult > AppConstants.INTENT_RESULT_CODE: LeaguesAndTeamsAddActivity...");
                    // A missing page number defaults to position 0.
                    openLeaguesPage(data.getIntExtra("PAGE_NUMBER_KEY", 0));

                }

                // Returned from Initial Setup
                else if (data.hasExtra("INTENT_RESULT_CODE")
                        && data.getStringExtra("INTENT_RESULT_CODE").equals("InitialSetupActivity")) {

                    logDebug("onActivityResult > AppConstants.INTENT_RESULT_CODE: InitialSetupActivity...");

                    // After initial setup, the account menu and current page are refreshed and the
                    // leagues pager opens on position 0.
                    updateMenuAccount();
                    refreshCurrentFragment();
                    openLeaguesPage(0);
                }
            }

            // Runs after the extras handling above for every OK result. Request codes without a
            // case here, such as 3001, end after that handling.
            switch (requestCode) {

                // User terminates the Sign In process
                case 1001: {

                    logDebug("onActivityResult: SIGN_IN_REQUEST");

                    // Online sign-in finished. The flag enables back handling and lets
                    // updateAccountInfo fill the header.
                    signedIn = true;
                    updateAccountInfo();
                    updateMenuAccount();

                    sessionManager.applyHotFix();

                    // Chooses the start screen, posted to the main looper. Priority goes to the
                    // betslip launch extra, then the widget launch extra, then first-run setup,
                    // then the saved preference; each launch flag is cleared after use, so a later
                    // sign-in falls back to the preference. The preference is a string parsed to
                    // int with default 1: 1 opens betslips, 2 opens matches, and any other value
                    // leaves the frame as it is. For example, a stored "2" with IS_INITIAL false
                    // shows the matches pager.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
                            int startScreen = Integer.parseInt(sharedPref.getString("GENERAL_PREF_STARTING_SCREEN", String.valueOf(1)));
                            boolean isInitial = sharedPref.getBoolean("IS_INITIAL", true);

                            // Starting betslips page after signing in
                            if (openBetslipsOnStart) {

                                // Open proper screen
                                showFragment(R.id.nav_betslips, null);

                                openBetslipsOnStart = false;
                            }
                            // Starting markets page after signing in
                            else if (openMatchesOnStart) {

                                // Open proper screen
                                showFragment(R.id.nav_matches, null);

                                openMatchesOnStart = false;
                            } else if (isInitial) {

                                // Open initial setup
                                openActivity(R.id.nav_initial_setup);

                                // Mark the initial setup as shown
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("IS_INITIAL", false);
                                editor.apply();

                                // The start screen is still chosen underneath the setup screen,
                                // using the same preference values as the branch below.
                                if (startScreen == 1) {
                                    // Open proper screen
                                    showFragment(R.id.nav_betslips, null);
                                } else if (startScreen == 2) {
                                    // Open proper screen
                                    showFragment(R.id.nav_matches, null);
                                }
                            } else {

                                if (startScreen == 1) {
                                    // Open proper screen
                                    showFragment(R.id.nav_betslips, null);
                                } else if (startScreen == 2) {
                                    // Open proper screen
                                    showFragment(R.id.nav_matches, null);
                                }
                            }
                        }
                    });
                }
                break;

                case 1002: {

                    // Offline sign-in sets only the offline flag, so unless an online sign-in has
                    // also set signedIn, onBackPressed ignores back presses. Betslips are always
                    // the first screen here.
                    signedInOffline = true;
                    updateAccountInfo();
                    updateMenuAccount();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // Open proper screen
                            showFragment(R.id.nav_betslips, null);
                        }
                    });
                }
                break;

                // User clicked on 'Linked Account' menu
                case 2001: {

                    logDebug("onActivityResult: LINKED_ACCOUNT_SIGN_IN_REQUEST");

                    // After linking an account, the menu switches to the username entry when the
                    // user reports logged in, and the page reloads.
                    updateMenuAccount();
                    refreshCurrentFragment();
                }
                break;
            }
        }
    }

    /**
     * Back presses are ignored entirely until an online sign-in has set signedIn. After that, an
     * open drawer is closed first, and only a press with the drawer closed reaches the default
     * handling.
     */
    @Override
    public void onBackPressed() {

        logDebug("onBackPressed...");

        if (signedIn) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else super.onBackPressed();
        }
    }

    /**
     * Registers the instance before building views so other classes can reach it during setup.
     * Offline, sign-in is started with request 1002. Online, the two launch extras are saved
     * first, because they are only read after sign-in returns with 1001.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize activityReference with this Activity
        setInstance(this);

        logDebug("onCreate...");
        setContentView(R.layout.main_activity);
        initViews();

        // Check network connection
        networkConnected = isNetworkAvailable();

        if (!networkConnected) {

            if (!signedInOffline) startSignIn(1002);
        } else {

            openBetslipsOnStart = getIntent().getBooleanExtra("BETSLIP_KEY", false);
            openMatchesOnStart = getIntent().getBooleanExtra("WIDGET_KEY", false);

            if (!signedIn) startSignIn(1001);
        }
    }

    /**
     * Builds the search UI after the menu is inflated, and is the point where searchMenuItem and
     * filterMenuItem first become non-null. The suggestion, result and progress views live in the
     * activity layout rather than the menu, and are looked up here. Listeners cover expanding the
     * search item, attaching the search view, debounced text changes and suggestions; returning
     * true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Get the SearchView and set the searchable configuration
        final android.app.SearchManager searchManager = (android.app.SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Get the view items
        searchMenuItem = menu.findItem(R.id.search_button);
        filterMenuItem = menu.findItem(R.id.filter_button);

        searchView = (SearchView) searchMenuItem.getActionView();
        // Wraps the hint in a small tag so it renders smaller. API 24 and later need the flag
        // overload of Html.fromHtml; older versions only have the one-argument form.
        String defaultQueryHintStr = "<small>" + getResources().getString(R.string.search_hint) + "</small>";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            searchView.setQueryHint(Html.fromHtml(defaultQueryHintStr, Html.FROM_HTML_MODE_LEGACY));
        else {
            defaultQueryHintStr += "</small>";
            searchView.setQueryHint(Html.fromHtml(defaultQueryHintStr));
        }

        suggestionsList = (ListView) findViewById(R.id.lvSearchSuggestions);
        allResultsText = (TextView) findViewById(R.id.tvAllResults);
        searchResultsList = (ListView) findViewById(R.id.lvSearchResults);
        noResultsLayout = (LinearLayout) findViewById(R.id.llNoSearchResults);
        searchProgress = (ProgressBar) findViewById(R.id.pbSearch);

        // Without a SearchManager the view has no searchable configuration, but the text listener
        // below still drives the search.
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Keeps the text field expanded inside the action view instead of collapsing it to an
        // icon.
        searchView.setIconifiedByDefault(false);

        // Set the actions on items
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                logDebug("onMenuItemActionCollapse...");

                // Collapsing the search brings the filter button back; returning true lets the
                // item collapse.
                menu.findItem(R.id.filter_button).setVisible(true);

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                logDebug("onMenuItemActionExpand...");

                // Expanding hides the filter button and moves focus into the search field, then
                // toggles the keyboard if an input method is active.
                menu.findItem(R.id.filter_button).setVisible(false);

                item.getActionView().requestFocus();
                item.getActionView().requestFocusFromTouch();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive())
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

                return true;
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                logDebug("onViewAttachedToWindow...");

                // Each attach opens the results panel with the lists hidden and the query cleared,
                // so a reopened search starts empty.
                searchResultsLayout.setVisibility(View.VISIBLE);
                suggestionsList.setVisibility(View.GONE);
                allResultsText.setVisibility(View.GONE);
                searchResultsList.setVisibility(View.GONE);

                searchView.setQuery("", false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                logDebug("onViewDetachedFromWindow...");

                // Detaching hides the results panel and toggles the keyboard.
                searchResultsLayout.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive())
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                logDebug("onQueryTextChange...");

                // Cancelling the old Timer ends its thread and drops its pending task, and purge
                // clears the cancelled entries. A new Timer is needed because a cancelled one
                // accepts no more tasks.
                if (searchTimer != null) {

                    searchTimer.cancel();
                    searchTimer.purge();
                }

                searchTimer = new Timer();
                if (searchTimerTask != null)
                    searchTimerTask.cancel();
                searchTimerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Runs on the Timer thread 500 ms after the last change. The query is
                        // trimmed and runs of spaces are collapsed, so "  over   2.5 " becomes
                        // "over 2.5". The text is the one captured when the change happened, not
                        // read again when the task fires.
                        searchTask = new SearchTask(query.trim().replaceAll(" +", " "), searchView);
                        searchTask.execute();
                    }
                };
                searchTimer.schedule(searchTimerTask, 500);

                // Returning false leaves the SearchView's default handling in place; submit
                // likewise returns false.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                logDebug("onQueryTextSubmit...");
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryListener);

        // Both callbacks return false, so the view's default suggestion handling still runs.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                logDebug("onSuggestionSelect...");
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                logDebug("onSuggestionClick...");
                return false;
            }
        });

        return true;
    }

    /**
     * The filter button opens the filter screen and still passes through to the superclass. The
     * search item is consumed here because its action view does the work. The home id returns
     * false, so no handling is claimed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.filter_button: {

                openFilters();
                return super.onOptionsItemSelected(item);
            }

            case R.id.search_button: {

                return true;
            }

            case android.R.id.home: {

                return false;
            }

            default: {

                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Casts without a type check, so this is valid only while the betslips pager is shown; with
     * any other fragment it throws ClassCastException.
     */
    public int getActiveFilterPage() {
        return ((BetslipsFragment2) currentFragment).swipeFragment.pageNumber;
    }

    /**
     * Runs the same check as showNetworkErrorSnackbar but anchors the snackbar on this activity's
     * coordinator layout. It moves the betslips FAB by -65 while the snackbar is shown and back to
     * 0 when it is dismissed. Retry reruns the check and starts an online sign-in (1001) once the
     * network is back; while still offline, a fresh snackbar replaces the old one. Returns true
     * when offline.
     */
    public boolean updateNetworkState() {

        boolean isNetworkMissing = false;

        networkConnected = isNetworkAvailable();

        if (!networkConnected) {

            isNetworkMissing = true;
            networkSnackbar = Snackbar
                    .make(coordinatorLayout, getApplicationContext().getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getApplicationContext().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!updateNetworkState()) startSignIn(1001);
                        }
                    });
            networkSnackbar.show();

            if (currentFragment instanceof BetslipsFragment2) {

                ((BetslipsFragment2) currentFragment).setFabTranslation(-65f);
            }
        } else {

            networkSnackbar.dismiss();

            if (currentFragment instanceof BetslipsFragment2) {

                ((BetslipsFragment2) currentFragment).setFabTranslation(0f);
            }
        }

        return isNetworkMissing;
    }

    /**
     * Copies the debug flag from the private "dev" preferences into DateFormats. It then hides the
     * News entry in every case and shows Logs only while that flag is on, reading the flag back
     * from DateFormats rather than using the preference value directly.
     */
    public void updateNavMenu() {

        // Change user debug value
        DateFormats.setDebugEnabled(getSharedPreferences("dev", Context.MODE_PRIVATE)
                .getBoolean("user_debug_enabled", false));

        // Show Logs only if user debug is enabled
        Menu menu = navigationView.getMenu();

        MenuItem newsItem = menu.findItem(R.id.nav_news);
        newsItem.setVisible(false);

        MenuItem logItem = menu.findItem(R.id.nav_logs);
        logItem.setVisible(DateFormats.isDebugEnabled());
    }

    /**
     * Performs one search pass. onPreExecute queries the database for matching betslips,
     * doInBackground picks at most three suggestion strings from them, and onPostExecute fills or
     * hides the lists. Empty and single-space queries skip the database, leaving both lists null,
     * and every later step checks the query before touching them.
     */
    private class SearchTask extends AsyncTask<Integer, Integer, String> {

        private final String query;
        private final SearchView searchView;
        private ArrayList<String> suggestions;
        private ArrayList<Betslip> betslips;

        SearchTask(String query, SearchView searchView) {
            this.query = query;
            this.searchView = searchView;
        }

        /**
         * Runs on the thread that called execute, here the Timer thread, so the progress bar and
         * no-results panel are changed through a post to the main looper. The database search also
         * happens here, before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            logDebug("SearchAsyncTask onPreExecute...");

            if (!query.equals("") && !query.equals(" ")) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        searchProgress.setVisibility(View.VISIBLE);
                        noResultsLayout.setVisibility(View.GONE);
                    }
                });

                suggestions = new ArrayList<>();
                betslips = database.searchBetslips(query);
            }
        }

        /**
         * Collects up to MAX_SUGGESTIONS distinct strings. For each betslip, its invoice's maltaId
         * is tried first with a case-sensitive match, then its selections' market names with a
         * case-insensitive match; reaching three stops all loops. With query "ove", non-matching
         * ids and market names Over 2.5, Over 2.5, Over 1.5, Moves, the duplicate is skipped and
         * the list becomes Over 2.5, Over 1.5, Moves. The returned string is only a status and is
         * not shown.
         */
        protected String searchBetslips(Integer... params) {
            logDebug("SearchAsyncTask doInBackground...");

            if (query.equals("") || query.equals(" ")) return "SearchAsyncTask > Empty Query";

            final int MAX_SUGGESTIONS = 3;

            // Loop over betslips and get suggestions
            for (Betslip betslip : betslips) {

                String maltaId = betslip.getInvoice().getMaltaId();
                if (maltaId.contains(query)
                        && !suggestions.contains(maltaId)) {

                    suggestions.add(maltaId);

                    if (suggestions.size() == MAX_SUGGESTIONS)
                        return "SearchAsyncTask > Data loaded";
                }

                for (Selection selection : betslip.getSelections()) {

                    // Update suggestions list
                    if (selection.getMarketName().toLowerCase().contains(query.toLowerCase())
                            && !suggestions.contains(selection.getMarketName())) {

                        suggestions.add(selection.getMarketName());

                        if (suggestions.size() == MAX_SUGGESTIONS)
                            break;
                    }
                }

                // Needed because the break above leaves only the selections loop.
                if (suggestions.size() == MAX_SUGGESTIONS)
                    break;
            }

            return "SearchAsyncTask > Data loaded";
        }

        /**
         * Runs on the main thread via onPostExecute. An empty query or no matching betslips shows
         * the no-results panel. The query test comes first, so the null lists of an empty query
         * are never read. Otherwise the suggestions and the betslips are bound to their lists and
         * all result views are shown, even when no suggestion was found.
         */
        protected void showSearchResults(String result) {

            // Check if will show results or 'No Search Results'
            if (query.equals("") || query.equals(" ") || betslips.isEmpty()) {

                allResultsText.setVisibility(View.GONE);
                searchResultsList.setVisibility(View.GONE);
                suggestionsList.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                searchProgress.setVisibility(View.GONE);
            } else {

                SuggestionSearchAdapter searchAdapter = new SuggestionSearchAdapter(
                        activityRef.get(),
                        R.layout.search_list_suggestion_item,
                        suggestions,
                        query);

                suggestionsList.setAdapter(searchAdapter);
                listHelper.setListViewHeight(searchAdapter, suggestionsList, 39, 1, false);

                suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Tapping a suggestion writes it into the search field without submitting,
                        // which triggers a new debounced search for that text.
                        searchView.setQuery(suggestions.get(position), false);
                    }
                });

                // Posted to the main looper, so the result list is bound after the views below
                // have been made visible in this pass.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        BetslipSearchAdapter adapter = new BetslipSearchAdapter(
                                activityRef.get(),
                                R.layout.search_list_result_item,
                                betslips,
                                query);

                        searchResultsList.setAdapter(adapter);
                        listHelper.setListViewHeight(adapter, searchResultsList, 58, 1, false);
                    }
                });

                searchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Opening a result rebuilds the full betslip from its stored JSON,
                        // restores its teams and looks up its status icon before passing it to
                        // details. IS_FROM_SEARCH tells onActivityResult to replay the query when
                        // details returns.
                        Intent intent = new Intent(activityRef.get(), BetslipDetailsActivity.class);

                        // Create new betslip object
                        Gson gson = new Gson();
                        Betslip betslip = gson.fromJson(betslips.get(position).getJsonFile(), Betslip.class);
                        betslip.setTeams();

                        // Get betslip status for correct coloring
                        AppDatabaseHelper.BetslipStatus status = database.getStatusByCode(betslip.getAdditionalDetails().getBetSlipStatusId());

                        // Set betslip status icon
                        betslip.setIcon(String.valueOf(database.getStatusIcon(status.toString())));

                        // Put betslip in intent
                        intent.putExtra("BETSLIP_KEY", betslip);
                        intent.putExtra("IS_FROM_SEARCH", true);
                        startActivityForResult(intent, 3001);
                    }
                });

                allResultsText.setVisibility(View.VISIBLE);
                searchResultsList.setVisibility(View.VISIBLE);
                suggestionsList.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return searchBetslips(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSearchResults(result);
        }
    }

    /**
     * Crops the decoded account photo to a circle on a background thread, then sets it on the
     * header's photo view in onPostExecute on the main thread.
     */
    private class AccountPhotoTask extends AsyncTask<Bitmap, Integer, Bitmap> {

        /**
         * Draws into a fixed 120 by 120 ARGB bitmap clipped to a circle centred at (59.5, 59.5)
         * with radius 60. The whole source image is scaled into that square, so a 240 by 120 photo
         * is squeezed to half its width before the clip.
         */
        protected Bitmap makeCircularBitmap(Bitmap... bitmaps) {
            Bitmap photo = bitmaps[0], output = null;

            int w = 120, h = 120;

            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Path path = new Path();
            path.addCircle(((float) w - 1) / 2, ((float) h - 1) / 2, (Math.min(w, h)) / 2, Path.Direction.CCW);

            canvas.clipPath(path);
            canvas.drawBitmap(photo, new Rect(0, 0, photo.getWidth(), photo.getHeight()), new Rect(0, 0, w, h), null);

            return output;
        }

        /**
         * If the header has no photo view, the miss is only logged and the bitmap is not used.
         */
        protected void showAccountPhoto(Bitmap bitmap) {

            ImageView accountPhoto = (ImageView) navHeaderView.findViewById(R.id.ivAccountPhoto);
            if (accountPhoto != null) {

                accountPhoto.setImageBitmap(bitmap);
            } else logDebug("ivAccountPhoto is NULL!");
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return makeCircularBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showAccountPhoto(result);
        }
    }
}
