/*
 * Drives the Betslips screen of MainActivity the way a user would: by taps, long presses, dialogs
 * and toolbar menus on the real views. It runs against the MBC service replacement, then checks
 * the rows shown, toasts, the app database and what the service has registered. Each test starts
 * from setUp, which signs in a returning Google user; TestHost's own @Before, which JUnit runs
 * first, has already started the service on a fresh device. The helpers all end in
 * TestHost.settle() so that AsyncTasks and looper work finish before the next read. Rows are read
 * from the RecyclerView's laid-out children, so the tall-screen qualifier matters.
 */
package com.bellevik.mbc.betslips;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.BetslipsFilters.BetslipFilter;
import com.bellevik.mbc.BetslipsFilters.BetslipFilterActivity;
import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.Scan.ScannerActivity;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.stubs.SignInIdentity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The betslip jobs, from MainActivity's Betslips screen by taps on the real views, against the MBC service replacement
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")   // a tall screen: every row of a page is laid out
public class BetslipsTest extends TestHost {

    /**
     * Tab positions, used by showPage as child indexes of the tab strip, so their order must
     * follow the tabs' order on screen.
     */
    static final int PLACED = 0, SETTLED = 1, ALL = 2, FAVORITES = 3, TRASH = 4;

    /**
     * Set again before each test; main is the activity after sign-in, and db is the database
     * helper of that fresh process.
     */
    MainActivity main;
    AppDatabaseHelper db;

    @Before
    public void setUp() {
        // a returning user: no initial setup
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_INITIAL", false).commit();
        // The IS_INITIAL preference is written with commit(), which stores it synchronously, so it
        // is in place before the app launches.
        main = TestHost.startSignedIn();
        TestHost.settle();
        // freshProcess cleared the helper's singleton in start(), so this is the instance the app
        // itself uses in this test.
        db = AppDatabaseHelper.getInstance(main);
    }

    BetslipsFragment2 pager() {
        // Assumes the screen reached after sign-in is the Betslips pager; any other fragment fails
        // here with a ClassCastException.
        return (BetslipsFragment2) main.getCurrentFragment();
    }

    // The user taps a tab of the Betslips screen
    void showPage(int page) {
        // The tab layout's first child holds one view per tab; clicking that view selects the tab
        // as a finger would.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pager().getView().findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        TestHost.settle();
    }

    RecyclerView list() {
        // Looked up on each call, so it follows whichever fragment swipeFragment holds at that
        // moment, such as after showPage.
        return (RecyclerView) pager().swipeFragment.getView().findViewById(R.id.rcBetslips);
    }

    // What the current page shows: each date header, then the malta ids under it
    List<String> rows() {
        // A header is added only when shown, so it appears once above its group; one betslip
        // placed today gives [today, "1712345606"]. A hidden list gives an empty result.
        List<String> rows = new ArrayList<>();
        for (int i = 0; list().isShown() && i < list().getChildCount(); i++) {
            TextView header = (TextView) list().getChildAt(i).findViewById(R.id.tvDateHeader);
            if (header.isShown()) rows.add(header.getText().toString());
            rows.add(((TextView) list().getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return rows;
    }

    View row(String maltaId) {
        // Returns the llBetslipsItem inside the matching row, the view the tests click and
        // long-press; if no row matches, it fails and lists the rows.
        for (int i = 0; i < list().getChildCount(); i++)
            if (maltaId.equals(((TextView) list().getChildAt(i).findViewById(R.id.tvTitle)).getText().toString()))
                return list().getChildAt(i).findViewById(R.id.llBetslipsItem);
        throw new AssertionError(maltaId + " not in " + rows());
    }

    // Long presses on rows, then an action of the options bar
    void select(int action, String... maltaIds) {
        // Each long press adds a row to the selection; with no ids, the selection built earlier by
        // the caller is acted on.
        for (String maltaId : maltaIds) row(maltaId).performLongClick();
        TestHost.settle();
        Toolbar options = (Toolbar) pager().getView().findViewById(R.id.toolbar);
        // The options bar appears only while something is selected, so an empty selection fails
        // here, before any action.
        assertTrue(options.isShown());
        options.getMenu().performIdentifierAction(action, 0);
        TestHost.settle();
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    AlertDialog typingDialog() {
        // The type button is reached only after expanding the floating menu, hence the two clicks
        // in this order.
        main.findViewById(R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.fabType).performClick();
        TestHost.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void type(AlertDialog dialog, String barcode, String pin) {
        ((EditText) dialog.findViewById(R.id.barcodeInput)).setText(barcode);
        ((EditText) dialog.findViewById(R.id.pinInput)).setText(pin);
        // When validation fails, the dialog stays open, so the caller can read the field errors on
        // the same dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    // Betslips the user added before (registered with the service, manual)
    void register(String... barCodes) {
        // Registered directly through Manager rather than the UI: "1712345606095" splits into
        // malta id "1712345606" and PIN 95, because parseInt("095") drops the zero.
        for (String b : barCodes)
            assertTrue(Manager.getInstance().registerBetslip(b.substring(0, 10), Integer.parseInt(b.substring(10))));
        // Registering does not touch the screen, so the fragment is reloaded to pick the betslips
        // up.
        main.refreshCurrentFragment();
        TestHost.settle();
    }

    // Links the bookmaker account jdoe (won 601, placed 602, lost 604 come in from its history)
    void linkJdoe() {
        User user = Manager.getInstance().getCurrentUser();
        user.setUsername("jdoe");
        // Linking with the username set on the current user is what brings in the account's
        // history on the next refresh.
        assertTrue(Manager.getInstance().linkAccounts(user, "goal2024", false));
        main.refreshCurrentFragment();
        TestHost.settle();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void typingABarcodeAndPinRegistersTheBetslip() {
        assertEquals(Collections.emptyList(), rows());
        AlertDialog dialog = typingDialog();
        type(dialog, "", "");
        assertEquals(main.getString(R.string.error_field_required), ((EditText) dialog.findViewById(R.id.barcodeInput)).getError());
        type(dialog, "1712345603", "");
        assertEquals(main.getString(R.string.error_field_required), ((EditText) dialog.findViewById(R.id.pinInput)).getError());
        // An unknown pair closes the dialog with the service's message, so a new dialog is opened
        // for the next attempt.
        type(dialog, "1712345603", "008");
        assertEquals("Betslip not found", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        type(typingDialog(), "1712345606", "095");
        assertEquals(main.getString(R.string.betslip_registered), ShadowToast.getTextOfLatestToast());
        // The service keys what it registers by the Google identity's id, the account that setUp
        // signed in.
        assertEquals(Collections.singleton("1712345606095"), service.registeredBetslips(SignInIdentity.google.id));
        assertTrue(db.isBetslipManuallyInserted("1712345606095"));
        // The registered betslip can also be found through its market, which shows its selections
        // were stored.
        assertEquals("1712345606095", db.getBetslipsByMarketId("42004").get(0).getInvoice().getBarCode());
        assertEquals(Arrays.asList(main.getString(R.string.today), "1712345606"), rows());
    }

    @Test
    public void scanningABetslipRegistersIt() {
        main.findViewById(R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.fabScan).performClick();
        ScannerActivity scanner = TestHost.open(main, ScannerActivity.class);
        // the camera decodes the barcode: malta id and PIN
        scanner.handleResult(new Result("1712345606095", null, null, BarcodeFormat.CODE_128));
        TestHost.settle();

        assertTrue(scanner.isFinishing());
        assertEquals(Collections.singleton("1712345606095"), service.registeredBetslips(SignInIdentity.google.id));
        assertEquals(Arrays.asList(main.getString(R.string.today), "1712345606"), rows());
    }

    @Test
    public void pullToRefreshImportsTheBettingHistory() {
        linkJdoe();
        assertEquals(Arrays.asList("1712345602"), ids());
        service.settleBetslip("1712345602157", 10, 17.76);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) pager().swipeFragment.getView().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestHost.settle();

        // The status the service set (10) reached the database, and the betslip left the placed
        // page for the settled one.
        assertEquals(10, db.getBetslipByBarCode("1712345602157").getAdditionalDetails().getBetSlipStatusId());
        assertEquals(Collections.emptyList(), rows());
        assertFalse(swipe.isRefreshing());
        showPage(SETTLED);
        assertEquals(Arrays.asList("1712345602", "1712345604", "1712345601"), ids());
        assertTrue(row("1712345602").findViewById(R.id.tvReturns).isShown());   // won: its returns
        assertEquals("17.76", ((TextView) row("1712345602").findViewById(R.id.tvMaxPayoutAmount)).getText().toString());
    }

    @Test
    public void selectedRowsGoToFavouritesAndTrash() {
        register("1712345602157", "1712345606095");
        select(R.id.favorite, "1712345602", "1712345606");
        assertEquals(main.getString(R.string.betslips_added_to_favorites), ShadowToast.getTextOfLatestToast());
        showPage(FAVORITES);
        assertEquals(Arrays.asList("1712345606", "1712345602"), ids());

        // Every selected row is already a favourite, so the same action unmarks them instead of
        // marking.
        select(R.id.favorite, "1712345602");   // all selected are favourites: unmark
        assertEquals(main.getString(R.string.betslips_removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1712345606"), ids());

        select(R.id.delete, "1712345606");
        confirm();
        assertEquals(main.getString(R.string.betslips_moved_to_trash), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        showPage(TRASH);
        assertEquals("1712345606", rows().get(1));
        showPage(PLACED);
        assertEquals("1712345602", rows().get(1));
        // A size of two means one date header and one id.
        assertEquals(2, rows().size());
    }

    @Test
    public void trashRestoresAndDeletesOnlyManualBetslipsForEver() {
        linkJdoe();
        register("1712345606095");
        // Both are moved to the trash through the database rather than the UI, so only the trash
        // page's actions are under test.
        assertTrue(db.softDeleteBetslips(new String[]{"1712345602157", "1712345606095"}));
        showPage(TRASH);

        // the manual one selected and deselected, then the imported one: the code's message, no removal
        row("1712345602").performLongClick();
        // In selection mode a tap toggles a row, so two taps leave the manual betslip unselected
        // and only the imported one selected.
        row("1712345606").performClick();
        row("1712345606").performClick();
        select(R.id.delete_forever);
        assertEquals(main.getString(R.string.only_manually_betslips_can_be_deleted), ShadowToast.getTextOfLatestToast());

        select(R.id.delete_forever, "1712345606");
        confirm();
        assertEquals(main.getString(R.string.manually_betslips_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(db.betslipExists("1712345606095"));
        // Deleting for ever also removes the registration from the service, not only the local
        // row.
        assertTrue(service.registeredBetslips(SignInIdentity.google.id).isEmpty());

        select(R.id.restore, "1712345602");
        assertEquals(main.getString(R.string.betslips_restored), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        showPage(PLACED);
        assertEquals("1712345602", rows().get(1));
    }

    @Test
    public void aRowOpensTheBetslipDetails() {
        register("1712345602157");
        row("1712345602").performClick();
        BetslipDetailsActivity details = openParcelled(BetslipDetailsActivity.class);

        assertEquals("1712345602", text(details, R.id.tvMaltaId));
        assertEquals("1712345602157", text(details, R.id.tvBarCode));
        assertEquals(AppDatabaseHelper.BetslipStatus.PLACED.getLongLabel(), text(details, R.id.tvStatus));
        assertEquals("5.00", text(details, R.id.tvStakeAmount));
        assertEquals("17.76", text(details, R.id.tvMaxPayoutAmount));
        LinearLayout selections = (LinearLayout) details.findViewById(R.id.llSelections);
        assertEquals(2, selections.getChildCount());
        assertEquals("2002 Liverpool v Manchester United", ((TextView) selections.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        details.onBackPressed();
        // The result the details screen sets on back names itself in the INTENT_RESULT_CODE extra.
        assertEquals("BetslipDetailsActivity", shadowOf(details).getResultIntent().getStringExtra("INTENT_RESULT_CODE"));
        back(details);
        assertEquals("1712345602", rows().get(1));
    }

    // A placed date that came in another form (no 'T') leaves the date out of the row and the details
    @Test
    public void aBetslipWhosePlacedDateCameInAnotherFormShowsAndOpens() {
        register("1712345602157");
        // SQLite evaluates every SET expression on the old row, so the inner REPLACE still finds
        // the original date_placed text inside json. The json and the column end up with the same
        // space-separated form.
        db.getWritableDatabase().execSQL("UPDATE betslips SET json = REPLACE(json, date_placed, REPLACE(date_placed, 'T', ' ')),"
                + " date_placed = REPLACE(date_placed, 'T', ' ')");
        main.refreshCurrentFragment();
        TestHost.settle();
        row("1712345602").performClick();
        assertEquals("1712345602", text(openParcelled(BetslipDetailsActivity.class), R.id.tvMaltaId));
    }

    @Test
    public void filtersApplyToThePageAndItsHeader() {
        linkJdoe();
        register("1712345607214");
        assertTrue(shown(R.id.ivPlaced));   // the placed page's own status
        showPage(ALL);
        assertEquals(Arrays.asList("1712345602", "1712345604", "1712345601"), ids());

        menu(R.id.filter_button);
        BetslipFilterActivity filters = openParcelled(BetslipFilterActivity.class);
        ListView list = (ListView) filters.findViewById(R.id.filtersListView);
        // Each tap toggles a filter row by name; tapping the date row opens a date picker, which
        // the following lines set.
        tap(list, AppDatabaseHelper.BetslipStatus.LOST.getLongLabel());
        tap(list, "Manual Betslips Only");
        tap(list, main.getString(R.string.set_from_date));
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        filters.onBackPressed();
        // back() delivers the filter screen's result to main, which then applies the filters to
        // the page and its header.
        back(filters);

        assertEquals(Arrays.asList("1712345607"), ids());
        assertFalse(shown(R.id.ivLost));
        // The header icons mirror the filters: lost is turned off, while won and manual-only are
        // on.
        assertTrue(shown(R.id.ivWon) && shown(R.id.ivManually));
        Calendar to = Calendar.getInstance();
        // The header runs from the picked start day to today, in day() format.
        assertEquals(day(from) + " - " + day(to), text(main, R.id.tvFiltersDateHeader));
    }

    @Test
    public void monthGroupsRunFromTheNewestAcrossYears() {
        register("1712345606095", "1712345607214", "1712345608388");
        showPage(ALL);
        // The DATE_FROM filter object held by the page is changed in place and moved two years
        // back, so the refresh reads the wider range.
        for (Filter filter : pager().swipeFragment.filters)
            if (((BetslipFilter) filter).getType() == BetslipFilter.FilterType.DATE_FROM)
                ((BetslipFilter) filter).setYear(((BetslipFilter) filter).getYear() - 2);
        main.refreshCurrentFragment();
        TestHost.settle();

        // 960 h is 40 days back and 9720 h is 405 days back; more than a year back always lands in
        // an earlier calendar year.
        assertEquals(Arrays.asList(main.getString(R.string.today), "1712345606", monthOf(960), "1712345607",
                monthOf(9720), "1712345608"), rows());
    }

    @Test
    public void searchSuggestsAndFindsBetslipsAndOpensThem() {
        register("1712345602157", "1712345606095", "1712345607214", "1712345608388");
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_button);
        item.expandActionView();
        TestHost.settle();
        SearchView search = (SearchView) item.getActionView();
        ListView suggestions = (ListView) main.findViewById(R.id.lvSearchSuggestions);
        ListView results = (ListView) main.findViewById(R.id.lvSearchResults);

        search(search, "12345");
        assertEquals(Arrays.asList("1712345606", "1712345602", "1712345607"), items(suggestions));
        assertEquals(Arrays.asList("1712345606", "1712345602", "1712345607", "1712345608"), items(results));
        search(search, "arsenal");
        assertEquals(Arrays.asList("2001 Arsenal v Chelsea"), items(suggestions));
        assertEquals(Arrays.asList("1712345607", "1712345608"), items(results));

        // The current task is captured before the click so that awaitSearch waits for a new
        // search, not the one already finished.
        Object searched = searchTask();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("2001 Arsenal v Chelsea", search.getQuery().toString());
        awaitSearch(searched, "2001 Arsenal v Chelsea");
        // Position 1 of the Arsenal results is the second betslip, 1712345608.
        results.performItemClick(results.getChildAt(1), 1, 1);
        BetslipDetailsActivity details = openParcelled(BetslipDetailsActivity.class);
        assertEquals("1712345608", text(details, R.id.tvMaltaId));
        searched = searchTask();
        details.onBackPressed();
        back(details);
        // Uses the task captured before going back, so this waits for the search MainActivity
        // starts again on return.
        awaitSearch(searched, "2001 Arsenal v Chelsea");   // MainActivity searches again
        assertEquals(Arrays.asList("1712345607", "1712345608"), items(results));

        search(search, "barcelona v");
        assertTrue(main.findViewById(R.id.llNoSearchResults).isShown());
        assertFalse(results.isShown());
    }

    AsyncTask<?, ?, ?> searchTask() {
        // The private field is replaced by each new search, so a change of object identity marks
        // that a new search has started.
        return ReflectionHelpers.getField(main, "searchTask");
    }

    // The user types the text and waits for the search the app starts half a second later
    void search(SearchView search, String query) {
        Object searched = searchTask();
        // false sets the text without submitting, as typing does; the app starts its own search
        // from the text change.
        search.setQuery(query, false);
        awaitSearch(searched, query);
    }

    void awaitSearch(Object searched, String query) {
        // A task counts only if it is new, carries this query and has FINISHED. AsyncTask marks
        // itself FINISHED after onPostExecute has run on the main thread.
        TestHost.idleUntil(() -> searchTask() != searched && query.equals(ReflectionHelpers.getField(searchTask(), "query"))
                && searchTask().getStatus() == AsyncTask.Status.FINISHED);
        TestHost.settle();
    }

    // The suggestions, or the malta ids of the results, a search list shows
    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Results hold Betslip objects, shown here as malta ids; suggestions are taken as
            // Strings, and any other type would fail the cast.
            items.add(item instanceof Betslip ? ((Betslip) item).getInvoice().getMaltaId() : (String) item);
        }
        return items;
    }

    List<String> ids() {
        List<String> ids = rows();
        // Date headers are dropped by keeping only all-digit rows: [today, "1712345606"] becomes
        // ["1712345606"].
        ids.removeIf(row -> !row.matches("\\d+"));
        return ids;
    }

    boolean shown(int id) {
        // Looked up in the pager's view, where the filter header icons such as ivLost and ivWon
        // live.
        return pager().getView().findViewById(id).isShown();
    }

    // An item of the main toolbar's menu
    void menu(int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        TestHost.settle();
    }

    // A tap on the filter row of that name
    static void tap(ListView list, String name) {
        // Every row with that name is clicked (there is no break), and a name that matches nothing
        // clicks nothing.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(((Filter) list.getItemAtPosition(i)).name))
                list.performItemClick(list.getChildAt(i), i, i);
        TestHost.settle();
    }

    static String day(Calendar c) {
        // Calendar.MONTH counts from zero, hence the +1; numbers are not padded, matching the
        // header's form.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    // The month group of a betslip placed that many hours ago
    static String monthOf(int hoursAgo) {
        // The product is taken in long because 9720 × 3600000 = 34992000000 exceeds the int range;
        // English month names match what the rows are compared against.
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
    }

    void back(Activity finished) {
        // handBack waits until the activity is finishing, then delivers its result code and intent
        // to main.
        TestHost.handBack(main, finished);
        TestHost.settle();
    }

    // Android sends the intent through a Parcel: the activity gets copies of its extras
    <T extends Activity> T openParcelled(Class<T> type) {
        // The intent is peeked and not consumed, so back() can still take it later to hand the
        // result back.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must return to the start, or createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        // The activity is built from the copy, so changes it makes to its extras do not reach
        // objects main still holds.
        T activity = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        TestHost.settle();
        return activity;
    }
}
