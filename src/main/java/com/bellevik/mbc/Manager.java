/*
 * Acts as the app's Application object and as a service layer that sends JSON POST requests to a
 * remote betting service and mirrors the replies into the local database. Each network method
 * serializes a request object with Gson and sends it through HttpRequest directly, or through
 * RequestTask when progress is wanted. It then parses the reply into a response type and,
 * depending on the call, writes betslips, markets, users or log rows through the shared
 * AppDatabaseHelper. Betslip data flows through importBetslips, which either saves one betslip or
 * sorts a list into insert, update and delete batches for saveBetslipResults; registerBetslip and
 * getBettingHistory then fetch market details for the imported selections. The static appContext,
 * set in onCreate, supplies preferences, strings and toasts, so the service methods expect
 * onCreate to have run first.
 */
package com.bellevik.mbc;

import africabet.zimbabwe.mbc.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.InitialSetup.InitialSetupActivity;
import com.bellevik.mbc.Login.LoginActivity;
import com.bellevik.mbc.Login.LoginProgressHolder;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Betslip.Selection;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Requests.GetBettingHistoryRequest;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.ObjectModels.Requests.GetMarketDetailsRequest;
import com.bellevik.mbc.ObjectModels.Requests.GetScheduleRequest;
import com.bellevik.mbc.ObjectModels.Requests.LinkAccountsRequest;
import com.bellevik.mbc.ObjectModels.Requests.RegisterBetslipRequest;
import com.bellevik.mbc.ObjectModels.Requests.RegisterCustomerRequest;
import com.bellevik.mbc.ObjectModels.Requests.SendJsonFileRequest;
import com.bellevik.mbc.ObjectModels.Requests.UnLinkAccountsRequest;
import com.bellevik.mbc.ObjectModels.Requests.UnRegisterBetslipRequest;
import com.bellevik.mbc.ObjectModels.Responses.BasicResponse;
import com.bellevik.mbc.ObjectModels.Responses.GetLeagueOrTeamResponse;
import com.bellevik.mbc.ObjectModels.Responses.GetScheduleResponse;
import com.bellevik.mbc.ObjectModels.Responses.MarketResponse;
import com.bellevik.mbc.ObjectModels.User.User;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.bellevik.mbc.http.HttpConnector;
import com.bellevik.mbc.http.HttpRequest;
import com.bellevik.mbc.http.RequestTask;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances made by getInstance or by the activity constructor are separate objects from the one
 * the platform creates, and they share only the static fields with it.
 */
public class Manager extends Application {

    /**
     * Filled lazily by getInstance with a Manager that has no activity; no other code here assigns
     * it.
     */
    private static Manager instance;
    /**
     * Obtained in the constructor from the static appContext as it stands at that moment; every
     * persistence step, and every HttpRequest and RequestTask, receives this same helper.
     */
    private final AppDatabaseHelper database;
    /**
     * Shared by the network methods for requests and responses; saveBetslip and the import loop
     * build their own local Gson instances instead.
     */
    private final Gson gson;

    /**
     * Assigned only at the end of onCreate; the toasts, string lookups and preference reads in the
     * service methods go through it.
     */
    private static Context appContext;

    /**
     * Null unless the second constructor is used; when it holds a LoginActivity or
     * InitialSetupActivity, betslip import and betting-history calls drive that screen's progress
     * views.
     */
    private Activity activity;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Used by getInstance and needed by the platform to create the Application; appContext is
     * still null when the platform calls it, because onCreate assigns it only after the object
     * exists.
     */
    public Manager() {
        database = AppDatabaseHelper.getInstance(appContext);
        gson = new Gson();
    }

    /**
     * Binds a screen for progress feedback; built after onCreate has run, the database helper
     * receives the application context rather than null.
     */
    public Manager(Activity activity) {
        this.activity = activity;
        database = AppDatabaseHelper.getInstance(appContext);
        gson = new Gson();
    }

    //Save one Betslip
    private boolean[] saveBetslip(Betslip betslip) {

        // Returns a two-element array in which index 0 tells whether the database write succeeded
        // and index 1 whether the betslip was new and inserted rather than updated or deleted.
        Gson gson = new Gson();
        boolean insertedOrUpdated = false, inserted = false;

        // A missing MaltaId or bar code ends the method before any write and gives {false, false};
        // the invoice itself is dereferenced here, so it must not be null.
        if (betslip.getInvoice().getMaltaId() == null || betslip.getInvoice().getBarCode() == null)
            return new boolean[]{insertedOrUpdated, inserted};

        // The bar code is the key for both the existence check and the soft delete.
        final String barCode = betslip.getInvoice().getBarCode();
        // The snapshot is taken before setJsonFile and setIsSettled change the object, so the
        // stored JSON holds the settled flag as it arrived.
        final String json = gson.toJson(betslip);
        betslip.setJsonFile(json);

        // Only the WON and LOST codes count as settled; any other status code stores 0.
        if (betslip.getAdditionalDetails().getBetSlipStatusId() == AppDatabaseHelper.BetslipStatus.WON.getCode() || betslip.getAdditionalDetails().getBetSlipStatusId() == AppDatabaseHelper.BetslipStatus.LOST.getCode())
            betslip.setIsSettled(1);
        else betslip.setIsSettled(0);

        // A betslip flagged deleted is soft-deleted by bar code and reports inserted=false;
        // otherwise an existing bar code leads to an update and an unknown one to an insert, each
        // wrapped in a one-element list for the batch helpers.
        if (!betslip.getAdditionalDetails().isDeleted()) {
            if (database.betslipExists(barCode)) {
                inserted = false;
                ArrayList<Betslip> betList = new ArrayList<>(Collections.singletonList(betslip));
                insertedOrUpdated = database.updateBetslips(betList);
            } else {
                inserted = true;
                ArrayList<Betslip> betList = new ArrayList<>(Collections.singletonList(betslip));
                insertedOrUpdated = database.insertBetslips(betList);
            }
        } else {
            inserted = false;
            insertedOrUpdated = database.softDeleteBetslips(new String[]{barCode});
        }

        return new boolean[]{insertedOrUpdated, inserted};
    }

    //Save one or more Betslips
    private boolean[] importBetslips(String json, boolean isList) {

        // Both branches return {written, inserted}: the list branch classifies every betslip and
        // returns saveBetslipResults' pair, while the single branch delegates to saveBetslip.
        if (isList) {
            //Parse to array
            final Betslip[] betslips = gson.fromJson(json, Betslip[].class);
            // An empty array gives total 0, but the loop then never runs, so the percentage
            // division below is never reached.
            final int total = betslips.length;
            // A one-element array lets the anonymous Runnables share and increment one counter. It
            // starts at 1 because each posted update reports the betslip just handled, and
            // Runnables posted to the main looper run in posting order, so the screen counts 1 of
            // N, 2 of N and onward.
            final int[] processed = new int[]{1};
            ArrayList<Betslip> betslipsToInsert = new ArrayList<>();
            ArrayList<Betslip> betslipsToUpdate = new ArrayList<>();
            ArrayList<String> betslipsToDelete = new ArrayList<>();
            // Progress views are driven only for the login and initial-setup screens; on the main
            // thread the loading view is hidden and a bar sized to the betslip count is shown with
            // its count and percent labels.
            if (activity instanceof LoginActivity || activity instanceof InitialSetupActivity) {
                final LoginProgressHolder h = activity instanceof LoginActivity ? new LoginProgressHolder((LoginActivity) activity) : new LoginProgressHolder((InitialSetupActivity) activity);

                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        h.setMax(total);
                        h.setMessage(R.string.progress_processing_betslips);
                        h.getLoadingView().setVisibility(View.GONE);
                        h.getProgressBar().setVisibility(View.VISIBLE);
                        h.getCountView().setVisibility(View.VISIBLE);
                        h.getPercentView().setVisibility(View.VISIBLE);
                    }
                });

            }


            // Each betslip is only classified here, not written, so the database later sees at
            // most three batch calls instead of one write per row.
            for (Betslip betslip : betslips) {
                // A null invoice, or one without MaltaId or bar code, skips classification, but
                // the progress counter below still advances for that betslip.
                boolean hasInvoiceIds = true;
                Gson gson = new Gson();
                if (betslip.getInvoice() != null) {
                    if (betslip.getInvoice().getMaltaId() == null || betslip.getInvoice().getBarCode() == null)
                        hasInvoiceIds = false;
                } else
                    hasInvoiceIds = false;

                if (hasInvoiceIds) {
                    final String barCode = betslip.getInvoice().getBarCode();
                    final String _json = gson.toJson(betslip);
                    betslip.setJsonFile(_json);

                    // Same settled rule as saveBetslip: WON or LOST gives 1, any other status code
                    // gives 0.
                    if (betslip.getAdditionalDetails().getBetSlipStatusId() == AppDatabaseHelper.BetslipStatus.WON.getCode() || betslip.getAdditionalDetails().getBetSlipStatusId() == AppDatabaseHelper.BetslipStatus.LOST.getCode())
                        betslip.setIsSettled(1);
                    else betslip.setIsSettled(0);

                    if (!betslip.getAdditionalDetails().isDeleted()) {
                        // Existence is checked against the database per bar code, so two betslips
                        // with the same new bar code in one reply both land in the insert batch.
                        if (database.betslipExists(barCode)) {
                            betslipsToUpdate.add(betslip);
                        } else {
                            betslipsToInsert.add(betslip);
                        }

                    } else {
                        // Deleted betslips are collected by bar code and later removed with
                        // deleteBetslipsById, whereas the single path in saveBetslip soft-deletes.
                        betslipsToDelete.add(barCode);
                    }


                }

                // One update is posted per betslip, including skipped ones; a new holder wraps the
                // same activity each time.
                if (activity instanceof LoginActivity || activity instanceof InitialSetupActivity) {
                    final LoginProgressHolder h = activity instanceof LoginActivity ? new LoginProgressHolder((LoginActivity) activity) : new LoginProgressHolder((InitialSetupActivity) activity);

                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Integer division rounds down: the 3rd of 7 shows 300 / 7 = 42%, and
                            // the last one shows exactly 100%.
                            final int percent = (processed[0] * 100) / total;
                            h.setProgress(processed[0]);
                            h.setPercentText(percent + "%");
                            h.setCountText(processed[0] + " of " + total);
                            // The counter advances on the main thread inside the Runnable, not in
                            // the loop, so each update reads the value left by the previous one.
                            processed[0]++;

                        }
                    });

                }
            }
            // With an empty reply array the three batches are empty, and saveBetslipResults
            // returns {true, false} without a database call.
            return saveBetslipResults(betslipsToInsert, betslipsToUpdate,
                    betslipsToDelete.toArray(new String[betslipsToDelete.size()]));

        } else {
            // The single betslip is marked manually inserted before saveBetslip serializes it, so
            // the flag is part of the stored JSON; registerBetslip relies on this path.
            Betslip betslip = gson.fromJson(json, Betslip.class);
            betslip.getAdditionalDetails().setManuallyInserted(true);
            return saveBetslip(betslip);
        }
    }

    /**
     * Writes the three batches classified by importBetslips, first switching the login progress
     * bar to an indeterminate state because the batch writes report no per-row progress.
     */
    private boolean[] saveBetslipResults(ArrayList<Betslip> betslipsToInsert, ArrayList<Betslip> betslipsToUpdate, String[] betslipsToDelete) {

        if (activity instanceof LoginActivity || activity instanceof InitialSetupActivity) {
            final LoginProgressHolder h = activity instanceof LoginActivity ? new LoginProgressHolder((LoginActivity) activity) : new LoginProgressHolder((InitialSetupActivity) activity);

            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // The message changes from processing to saving so the user sees the phase
                    // switch from classification to database writes.
                    h.setMessage(R.string.progress_saving_betslips);

                    h.getProgressBar().refreshDrawableState();
                    // Indeterminate mode replaces the per-betslip count, which is why the count
                    // and percent labels are hidden next.
                    h.getProgressBar().setIndeterminate(true);
                    h.getCountView().setVisibility(View.GONE);
                    h.getPercentView().setVisibility(View.GONE);

                }
            });

        }

        // Every operation runs; the result is true only if all of them succeed
        boolean insertedOrUpdated = true;
        // inserted reports that an insert batch existed and was attempted, whether or not
        // insertBetslips succeeded; getBettingHistory uses it to decide whether to fetch market
        // details.
        boolean inserted = false;

        if (betslipsToInsert.size() > 0) {
            // A failed insert clears the overall flag but still lets the update and delete batches
            // run.
            if (!database.insertBetslips(betslipsToInsert))
                insertedOrUpdated = false;
            inserted = true;
        }
        if (betslipsToUpdate.size() > 0 && !database.updateBetslips(betslipsToUpdate))
            insertedOrUpdated = false;

        // Deletion here removes rows by bar code, unlike the soft delete in saveBetslip.
        if (betslipsToDelete.length > 0 && !database.deleteBetslipsById(betslipsToDelete))
            insertedOrUpdated = false;

        return new boolean[]{insertedOrUpdated, inserted};
    }

    /**
     * Returns the lazily created shared Manager; it is built with the no-argument constructor, so
     * its activity is null and its import calls never touch progress views.
     */
    public static Manager getInstance() {

        // The check is unsynchronized, and the database helper it binds is taken from appContext
        // at the moment of the first call.
        if (instance == null) {
            instance = new Manager();
        }

        return instance;
    }

    /**
     * Returns the text after the first colon, trimmed, which the server-error toasts use to show
     * only the message part.
     */
    private String extractAfterColon(String message) {
        int index = message.indexOf(":");
        if (index > -1)
            message = message.substring(index + 1, message.length());
        // The regex strips leading and trailing whitespace: "Error:  Wrong password " becomes
        // "Wrong password", a message without a colon is only trimmed, and "A: B: C" gives "B: C".
        return message.replaceAll("^\\s+|\\s+$", "");
    }

    /**
     * Installs a process-wide handler for uncaught exceptions on any thread; it prints the trace,
     * writes the message into the database log and ends the process with status 1. The default
     * handler that was in place before is neither kept nor called.
     */
    private void setupExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        ex.printStackTrace();
                        System.out.println("uncaughtException");
                        // The log row is written before System.exit, so the crash message is
                        // stored even though the process ends right after.
                        database.insertLog(MyLog.CreateErrorLog("[uncaughtException] " + ex.getMessage()));
                        System.exit(1);
                    }
                });
    }

    /**
     * Reads the notification switches from default shared preferences and combines them with the
     * user's identifiers into the body for registerNotificationPreferences. A JSONException yields
     * null.
     */
    private JSONObject buildNotificationPreferencesJson() {

        JSONObject jsonObject = null;

        // Every switch defaults to true, so a user who never opened the settings is registered for
        // all notification kinds.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Manager.getAppContext());
        boolean betslipsEnabled = prefs.getBoolean("notifications_betslips", true);
        boolean betslipsPlacedEnabled = prefs.getBoolean("notifications_betslips_placed", true);
        boolean betslipsWonEnabled = prefs.getBoolean("notifications_betslips_won", true);
        boolean betslipsLostEnabled = prefs.getBoolean("notifications_betslips_lost", true);
        boolean betslipsCancelledEnabled = prefs.getBoolean("notifications_betslips_cancelled", true);

        boolean matchesEnabled = prefs.getBoolean("notifications_matches", true);
        boolean followedMatchesEnabled = prefs.getBoolean("notifications_followed_matches", true);


        boolean goalsEnabled = prefs.getBoolean("notifications_matches_goals", true);

        boolean cardsEnabled = prefs.getBoolean("notifications_matches_cards", true);
        boolean startEnabled = prefs.getBoolean("notifications_matches_started", true);
        boolean endEnabled = prefs.getBoolean("notifications_matches_ended", true);
        boolean hTEnabled = prefs.getBoolean("notifications_matches_ht", true);


        try {
            User user = getCurrentUser();
            jsonObject = new JSONObject();
            jsonObject.put("Account_Id", user.getAccountId());
            jsonObject.put("Device_Token", user.getDeviceToken());
            jsonObject.put("Site_Id", 22);
            jsonObject.put("Sign_In_Id", user.getSignInId());
            jsonObject.put("Os_Id", user.getOsId());

            jsonObject.put("Receive_Betslip_Notifications", betslipsEnabled);
            // Each betslip detail flag is ANDed with its master switch, so turning off
            // notifications_betslips sends false for Won, Placed, Lost and Cancelled even when
            // those switches are on.
            jsonObject.put("Won_Betslip", betslipsEnabled && betslipsWonEnabled);
            jsonObject.put("Placed_Betslip", betslipsEnabled && betslipsPlacedEnabled);
            jsonObject.put("Lost_Betslip", betslipsEnabled && betslipsLostEnabled);
            jsonObject.put("Cancelled_Betslip", betslipsEnabled && betslipsCancelledEnabled);

            jsonObject.put("Receive_Matches_Notifications", matchesEnabled);
            // The same gating applies to matches: with notifications_matches off and
            // notifications_matches_goals on, Goals is sent as false.
            jsonObject.put("Only_For_Followed_Matches", matchesEnabled && followedMatchesEnabled);

            jsonObject.put("Goals", matchesEnabled && goalsEnabled);
            jsonObject.put("Red_Cards", matchesEnabled && cardsEnabled);
            jsonObject.put("Started", matchesEnabled && startEnabled);
            jsonObject.put("Ended", matchesEnabled && endEnabled);
            jsonObject.put("Halftime", matchesEnabled && hTEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Collects the translation ids of followed leagues and teams into two JSON arrays next to the
     * user identifiers; unlike buildNotificationPreferencesJson, a JSONException here returns the
     * partly filled object rather than null.
     */
    private JSONObject buildLeaguesAndTeamsJson() {

        JSONObject jsonObject = new JSONObject();

        User user = getCurrentUser();

        try {

            // Same identifier fields and fixed Site_Id as the notification preferences body.
            jsonObject.put("Account_Id", user.getAccountId());
            jsonObject.put("Device_Token", user.getDeviceToken());
            jsonObject.put("Site_Id", 22);
            jsonObject.put("Sign_In_Id", user.getSignInId());
            jsonObject.put("Os_Id", user.getOsId());


            final ArrayList<LeagueOrTeam> leagues = database.getFollowedLeagues();
            final ArrayList<LeagueOrTeam> teams = database.getFollowedTeams();

            // The ids are copied into lists of Long so that JSONArray can wrap them directly; an
            // empty follow list is sent as [].
            ArrayList<Long> leagueIds = new ArrayList<>();
            ArrayList<Long> teamIds = new ArrayList<>();

            for (LeagueOrTeam l : leagues) {
                leagueIds.add(l.getLeagueTranslationId());
            }

            for (LeagueOrTeam t : teams) {
                teamIds.add(t.getTeamTranslationId());
            }

            // Leagues contribute their league translation id and teams their team translation id,
            // taken from the same LeagueOrTeam type.
            jsonObject.put("Leagues", new JSONArray(leagueIds));
            jsonObject.put("Teams", new JSONArray(teamIds));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds a nested object with app_info, holding fixed OS, id and version strings, and
     * device_info, holding the push token and Build fields; registerCustomer sends it as a string.
     */
    private JSONObject buildDeviceInfoJson() {

        JSONObject jsonObject = new JSONObject();
        JSONObject app_info = new JSONObject();
        JSONObject device_info = new JSONObject();

        try {
            app_info.put("app_os", "Android");
            app_info.put("app_id", "example.sportsbook.mbc");
            app_info.put("app_version", "1.8");

            jsonObject.put("app_info", app_info);

            // org.json's put removes the key when the value is null, so device_token is absent
            // from the object while FirebaseInstanceId has no token yet.
            device_info.put("device_token", FirebaseInstanceId.getInstance().getToken());
            device_info.put("device_identifier_for_vendor", Build.SERIAL);

            device_info.put("manufacturer", Build.MANUFACTURER);
            device_info.put("brand", Build.BRAND);
            device_info.put("model", Build.MODEL);
            device_info.put("API", Build.VERSION.SDK_INT);

            jsonObject.put("device_info", device_info);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Encodes each map entry as a query parameter and returns the encoded query, e.g. {team="a b"}
     * gives team=a%20b; keys and values pass through String.valueOf, so a null value becomes the
     * text null.
     */
    public String buildQueryString(Map<String, String> params) {

        Uri.Builder builder = new Uri.Builder();

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            builder.appendQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            // Removing each entry as it is read leaves the caller's map empty afterwards, and a
            // map that does not support removal throws UnsupportedOperationException here.
            iterator.remove();
        }

        return builder.build().getEncodedQuery();
    }

    /**
     * Searches leagues or teams by text. It returns the response data even when the response
     * carries an error message, and null when the reply is null or any exception occurs, so
     * callers must handle null.
     */
    public ArrayList<LeagueOrTeam> searchLeaguesOrTeams(String searchString, GetLeagueOrTeamRequest.eApplicationObjectType objectType) {

        try {
            final GetLeagueOrTeamRequest getLeagueOrTeamRequest = new GetLeagueOrTeamRequest(searchString, objectType.getValue(), 1, "big");

            final String strData = gson.toJson(getLeagueOrTeamRequest, GetLeagueOrTeamRequest.class);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetLeagueOrTeam", HttpConnector.HttpMethod.POST);
            // Sent directly through HttpRequest, the path that the showProgress=false branches
            // elsewhere also take.
            final String result = new HttpRequest(strData, httpConnector, true, database).send();

            if (result != null) {
                //transform result into the corresponding object
                final GetLeagueOrTeamResponse getLeagueOrTeamResponse = gson.fromJson(result, GetLeagueOrTeamResponse.class);

                // A server error is logged to Logcat and the database but does not stop the data
                // from being returned.
                if (getLeagueOrTeamResponse.getError() != null) {
                    Log.e("GetLeagueOrTeam ERROR", getLeagueOrTeamResponse.getError());
                    database.insertLog(MyLog.CreateErrorLog("[MBCGetLeagueOrTeam SERVER] " + getLeagueOrTeamResponse.getError()));
                }

                return getLeagueOrTeamResponse.getData();
            }
            // Reached only when the reply is null; control then falls through to the final return
            // null.
            Log.e("Server Response ERROR: ", " Empty League Or Team List");

        } catch (Exception e1) {
            database.insertLog(MyLog.CreateErrorLog("[sendGetLeagueOrTeamSearchResultsRequest] " + e1.getMessage()));
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches leagues or teams by id-and-type pairs instead of search text, with the same parsing,
     * logging and null returns as searchLeaguesOrTeams; the log tags are shared, so database log
     * rows do not tell the two apart.
     */
    public ArrayList<LeagueOrTeam> getLeaguesOrTeams(ArrayList<GetLeagueOrTeamRequest.IdAndType> idAndType) {

        try {
            final GetLeagueOrTeamRequest getLeagueOrTeamRequest = new GetLeagueOrTeamRequest(idAndType, 2L, 1, "big");

            final String strData = gson.toJson(getLeagueOrTeamRequest, GetLeagueOrTeamRequest.class);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetLeaguesOrTeams", HttpConnector.HttpMethod.POST);
            final String result = new HttpRequest(strData, httpConnector, true, database).send();

            if (result != null) {
                //transform result into the corresponding object
                final GetLeagueOrTeamResponse getLeagueOrTeamResponse = gson.fromJson(result, GetLeagueOrTeamResponse.class);

                if (getLeagueOrTeamResponse.getError() != null) {
                    Log.e("GetLeagueOrTeam ERROR", getLeagueOrTeamResponse.getError());
                    database.insertLog(MyLog.CreateErrorLog("[MBCGetLeagueOrTeam SERVER] " + getLeagueOrTeamResponse.getError()));
                }

                return getLeagueOrTeamResponse.getData();
            }
            Log.e("Server Response ERROR: ", " Empty League Or Team List");

        } catch (Exception e1) {
            database.insertLog(MyLog.CreateErrorLog("[sendGetLeagueOrTeamSearchResultsRequest] " + e1.getMessage()));
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the markets for the given ids. The list is empty, never null, when the id list is
     * empty, the reply is null, the server reports an error, the market array is empty, or one of
     * the three caught exceptions occurs.
     */
    public ArrayList<Market> getMarketDetails(final ArrayList<Long> marketIds, int partial, boolean showProgress) {

        ArrayList<Market> markets = new ArrayList<>();

        // An empty id list skips the network call entirely.
        if (!marketIds.isEmpty()) {

            try {

                final GetMarketDetailsRequest getMarketDetailsRequest = new GetMarketDetailsRequest(marketIds, partial, "big");

                final String strData = gson.toJson(getMarketDetailsRequest, GetMarketDetailsRequest.class);

                final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetMarketDetails", HttpConnector.HttpMethod.POST);
                // showProgress picks RequestTask, whose get() makes this thread wait for the
                // task's result, over a direct HttpRequest.send; either way the raw reply string
                // or null comes back.
                final String result = showProgress ?
                        new RequestTask(strData, httpConnector, true, database).execute().get() :
                        new HttpRequest(strData, httpConnector, true, database).send();

                if (result != null) {

                    Log.d("getMarketDetail result", result);
                    //transform result into the corresponding object
                    final MarketResponse marketResponse = gson.fromJson(result, MarketResponse.class);
                    // The data is read only when getError is null, and an empty array is logged as
                    // a warning rather than an error.
                    if (marketResponse.getError() == null) {
                        final Market[] marketArray = marketResponse.getData();
                        if (marketArray.length > 0) {
                            markets = new ArrayList<>(Arrays.asList(marketArray));
                            Log.d("getMarketDetail", "OK");
                        } else {
                            Log.e("getMarketDetail ERROR", "Empty market list");
                            database.insertLog(MyLog.CreateWarningLog("[MBCGetMarketDetails SERVER] Empty market list"));
                        }
                    } else {
                        Log.e("Server Response ERROR: ", "GetMarketDetails " + marketResponse.getError());
                        database.insertLog(MyLog.CreateErrorLog("[MBCGetMarketDetails SERVER] " + marketResponse.getError()));
                    }
                } else {
                    Log.e("Server Response ERROR: ", "GetMarketDetails: Response is null");
                    database.insertLog(MyLog.CreateErrorLog("[MBCGetMarketDetails SERVER]  Response is null"));
                    // A toast appears only on a null reply; a server error or an empty list is
                    // logged without one.
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                }
            } catch (IOException | InterruptedException | ExecutionException e1) {
                database.insertLog(MyLog.CreateErrorLog("[sendGetMarketDetailsRequest] " + e1.getMessage()));
                e1.printStackTrace();
            }
        }
        return markets;
    }

    /**
     * Stores the account id under user_id in default preferences and also hands it to
     * AppDatabaseHelper's static setter; apply queues the preference write without waiting for it.
     */
    public void saveUserId(String userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString("user_id", userId);
        editor.apply();
        AppDatabaseHelper.setAccountId(userId);
    }

    /**
     * Registers the user with the server and, on error code 0, stores the user locally and ensures
     * a betting-history record. It returns true only when the server call, insertUser and
     * ensureBettingHistory all succeed.
     */
    public boolean registerCustomer(User user) {

        final RegisterCustomerRequest registerCustomerRequest = new RegisterCustomerRequest(
                user.getAccountId(),
                user.getDeviceToken(),
                user.getUserToken(),
                user.getSignInId(),
                user.getOsId(),
                user.getFullName(),
                user.getEmail(),
                buildDeviceInfoJson().toString());

        boolean result = false;
        try {
            final String strData = gson.toJson(registerCustomerRequest, RegisterCustomerRequest.class);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/RegisterCustomer", HttpConnector.HttpMethod.POST);
            // Always goes through RequestTask and waits on get(), whatever the calling screen.
            final String strResult = new RequestTask(strData, httpConnector, true, database).execute().get();
            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);

                if (basicResponse.getErrorCode() == 0) {
                    Log.d("Server Response OK ", "MBCRegisterCustomer SUCCEEDED");

                    // The local insert runs only after the server accepted the registration, so a
                    // server failure leaves the database unchanged apart from the log row.
                    if (database.insertUser(user)) {

                        notifyDataChanged();
                        result = true;
                        Log.d("SQLite Response OK ", "insertUser OK");

                        // A failure here resets result to false even though the user row was
                        // already inserted.
                        if (database.ensureBettingHistory(user.getAccountId())) {

                            notifyDataChanged();
                            result = true;
                            Log.d("SQLite Response OK ", "insertBettingHistory SUCCEEDED");
                        } else {
                            result = false;
                            Log.e("SQLite Response ERROR: ", "insertBettingHistory FAILED");
                        }
                    } else {
                        result = false;
                        Log.e("SQLite Response ERROR: ", "insertUser ERROR");
                        database.insertLog(MyLog.CreateErrorLog("[insertUser DB] Failed"));
                    }
                } else {
                    result = false;
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[MBCRegisterCustomer SERVER] " + basicResponse.getErrorMessage()));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);

                }
            } else {
                result = false;
                Log.e("Server Response ERROR: ", "MBCRegisterCustomer: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCRegisterCustomer SERVER] Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
            }
        } catch (InterruptedException | ExecutionException | IOException e1) {
            database.insertLog(MyLog.CreateErrorLog("[sendRegisterCustomerRequest] " + e1.getMessage()));
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Links the app account to a betting account with the given credentials, then pulls the
     * betting history. The user is marked logged in and the success toast shown only if that
     * history fetch reports success.
     */
    public boolean linkAccounts(User user, String password, boolean showProgress) {

        boolean result = false;
        try {

            final LinkAccountsRequest linkAccountsRequest = new LinkAccountsRequest(

                    user.getAccountId(),
                    user.getDeviceToken(),
                    user.getUsername(),
                    password);

            final String strData = gson.toJson(linkAccountsRequest, LinkAccountsRequest.class);
            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/LinkAccounts", HttpConnector.HttpMethod.POST);
            final String strResult = showProgress ?
                    new RequestTask(strData, httpConnector, true, database).execute().get() :
                    new HttpRequest(strData, httpConnector, true, database).send();

            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);

                // Error code 0 is the server's only success signal; any other code shows its
                // message and returns false.
                if (basicResponse.getErrorCode() == 0) {

                    // Clearing the last-check date makes the following getBettingHistory call send
                    // a null date instead of the time of the previous check.
                    database.updateBettingHistoryLastCheckDate(null);
                    // Blocks the calling thread for two seconds before the history request.
                    TimeUnit.SECONDS.sleep(2);
                    final boolean[] bettingHistoryResults = getBettingHistory(showProgress, false);
                    // Only index 0 (updated) is checked. It is also true for an empty history, a
                    // server error code or a failed local save, and false on a null reply or a
                    // caught exception.
                    if (bettingHistoryResults[0]) {
                        result = true;
                        user.setLoggedIn(1);
                        database.updateUsername(user);
                        database.updateUserLoggedIn(user);

                        Log.d("Server Response OK ", "MBCLinkAccounts SUCCEEDED");
                        FormatUtils.showToast(appContext, appContext.getString(R.string.accounts_linked),2.0);

                        notifyDataChanged();

                    }
                } else {
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    // Server error text is shown after its first colon, trimmed by
                    // extractAfterColon.
                    FormatUtils.showToast(appContext, extractAfterColon(basicResponse.getErrorMessage()), 2.0);
                    database.insertLog(MyLog.CreateErrorLog("[MBCLinkAccounts Server] " + basicResponse.getErrorMessage()));
                }
            } else {
                Log.e("Server Response ERROR: ", "MBCLinkAccounts: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCLinkAccounts Server] Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
            }

        } catch (InterruptedException | ExecutionException | IOException e) {
            // InterruptedException can also come from the two-second sleep above.
            database.insertLog(MyLog.CreateErrorLog("[sendLinkAccountsRequest] " + e.getMessage()));
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Registers one betslip by bar code and suffix, saves the returned betslip as manually
     * inserted, then fetches and stores its markets. It returns false on any server or save
     * failure, and true once the betslip is saved and either its markets are stored or none came
     * back.
     */
    public boolean registerBetslip(String BarCode, int BarCodeSuffix) {

        try {

            final User user = getCurrentUser();

            // Long.parseLong throws NumberFormatException on a non-numeric bar code; that type is
            // not in the catch list, so it reaches the caller.
            final RegisterBetslipRequest registerBetslipRequest = new RegisterBetslipRequest(

                    user.getAccountId(),
                    user.getDeviceToken(),
                    Long.parseLong(BarCode),
                    BarCodeSuffix);

            final String strData = gson.toJson(registerBetslipRequest, RegisterBetslipRequest.class);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/RegisterBetslip", HttpConnector.HttpMethod.POST);

            final String result = new RequestTask(strData, httpConnector, true, database).execute().get();

            if (result != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(result, BasicResponse.class);

                if (basicResponse.getErrorCode() == 0) {
                    Log.d("Server Response OK ", "MBCRegisterBetslip SUCCEEDED");

                    // When the server returns no MaltaId, or the text 0, the last ten characters
                    // of the bar code are used instead, e.g. 123456789012345 gives 6789012345; a
                    // bar code shorter than ten characters makes substring throw.
                    if (basicResponse.getData().getInvoice().getMaltaId() == null || basicResponse.getData().getInvoice().getMaltaId().equals("0")) {
                        basicResponse.getData().getInvoice().setMaltaId(BarCode.substring(BarCode.length() - 10, BarCode.length()));

                    }

                    // A missing bar code is rebuilt by appending the suffix digits, e.g.
                    // 1234567890123 with suffix 456 gives 1234567890123456, and the MaltaId is
                    // again set from the last ten characters of the unsuffixed bar code.
                    if (basicResponse.getData().getInvoice().getBarCode() == null) {
                        final String barCode = BarCode.concat(String.valueOf(BarCodeSuffix));
                        basicResponse.getData().getInvoice().setBarCode(barCode);
                        basicResponse.getData().getInvoice().setMaltaId(BarCode.substring(BarCode.length() - 10, BarCode.length()));

                    }
                    final Betslip remoteBetslip = basicResponse.getData();
                    // The patched betslip is serialized and passed through importBetslips' single
                    // path, so it is flagged manually inserted.
                    final String jsonBetslip = gson.toJson(basicResponse.getData());

                    final boolean[] results = importBetslips(jsonBetslip, false);
                    if (results[0]) {

                        final ArrayList<Long> marketIds = new ArrayList<>();
                        final HashMap<String, ArrayList<String>> marketsMap = new HashMap<>();

                        final String barCode = remoteBetslip.getInvoice().getBarCode();
                        final Selection[] selections = remoteBetslip.getSelections();

                        // Builds the id list for getMarketDetails and a map from market id to the
                        // bar codes using it; two selections on market 77 give ids [77, 77] and
                        // the map {77: [code, code]}.
                        for (Selection s : selections) {

                            final String marketId = s.getMarketId();
                            marketIds.add(Long.valueOf(marketId));
                            if (!marketsMap.containsKey(marketId))
                                marketsMap.put(marketId, new ArrayList<String>());
                            marketsMap.get(marketId).add(barCode);
                        }

                        // With showProgress true, this fetch goes through RequestTask.
                        final ArrayList<Market> markets = getMarketDetails(marketIds, 1, true);

                        // An empty market list still counts as a successful registration and shows
                        // the same toast.
                        if (!markets.isEmpty()) {
                            if (database.insertMarkets(markets, marketsMap)) {
                                notifyDataChanged();
                                Log.d("SQLite Response OK ", "addBetslipInDb OK");
                                FormatUtils.showToast(appContext, appContext.getString(R.string.betslip_registered),2.0);
                                return true;
                            } else {
                                Log.e("SQLite Response ERROR: ", "insertMarkets ERROR");
                                database.insertLog(MyLog.CreateErrorLog("[insertMarkets DB] Failed"));
                                return false;
                            }
                        } else {
                            Log.d("BETSLIP REGISTERED", " WITHOUT MARKETS");
                            FormatUtils.showToast(appContext, appContext.getString(R.string.betslip_registered),2.0);
                            return true;
                        }
                    } else {
                        Log.e("SQLite Response ERROR: ", "addBetslipInDb ERROR");
                        return false;
                    }

                } else {
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[MBCRegisterBetslip SERVER] " + basicResponse.getErrorMessage()));
                    FormatUtils.showToast(appContext, extractAfterColon(basicResponse.getErrorMessage()), 2.0);
                    return false;
                }
            } else {
                Log.e("Server Response ERROR: ", "MBCRegisterBetslip: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCRegisterBetslip SERVER]  Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                return false;
            }
        } catch (InterruptedException | ExecutionException | IOException e1) {
            database.insertLog(MyLog.CreateErrorLog("[sendRegisterBetslipRequest] " + e1.getMessage()));
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Requests the schedule for the given league or team ids, fetches details for the markets it
     * lists and stores them as favorites of that object type. It returns true whenever a reply
     * arrived and no exception was thrown, whatever insertFavoriteMarkets reports.
     */
    public boolean registerSchedule(final ArrayList<Long> idList, GetLeagueOrTeamRequest.eApplicationObjectType eApplicationObjectType) {

        try {
            // The window runs from yesterday to five days ahead: called on the 10th, fromDate is
            // the 9th and toDate the 15th; Calendar.add rolls months over, so April 30 plus five
            // gives May 5.
            final Calendar calendarFrom = Calendar.getInstance();
            calendarFrom.add(Calendar.DATE, -1);
            Calendar calendarTo = Calendar.getInstance();
            calendarTo.add(Calendar.DATE, 5);
            DateFormat dateFormat = DateFormats.isoDate;
            String fromDate = dateFormat.format(calendarFrom.getTime());
            String toDate = dateFormat.format(calendarTo.getTime());
            final GetScheduleRequest getScheduleRequest =
                    new GetScheduleRequest(idList, eApplicationObjectType.getValue(),
                            fromDate, toDate);

            final String strData = gson.toJson(getScheduleRequest, GetScheduleRequest.class);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetSchedule", HttpConnector.HttpMethod.POST);
            final String result = new HttpRequest(strData, httpConnector, true, database).send();

            if (result != null) {
                final GetScheduleResponse getScheduleResponse = gson.fromJson(result, GetScheduleResponse.class);
                // A null id list from the reply makes getMarketDetails throw a
                // NullPointerException, which the broad catch below turns into a false result.
                final ArrayList<Long> marketIds = getScheduleResponse.getMarketIds();

                final ArrayList<Market> markets = getMarketDetails(marketIds, 1, false);
                // The fetch runs without progress, through HttpRequest, and an empty list is still
                // passed on.
                database.insertFavoriteMarkets(markets, eApplicationObjectType);
                Log.d("GetSchedule", "OK");
                notifyDataChanged();
                return true;
            }
            Log.e("Server Response ERROR: ", " Empty Schedule");

        } catch (Exception e) {
            database.insertLog(MyLog.CreateErrorLog("[sendGetScheduleRequest] " + e.getMessage()));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refreshes every market currently in the database from the updates endpoint and returns
     * updateMarkets' result. It returns false when no market ids are stored, the reply is null,
     * the server reports an error, the list is empty or a caught exception occurs.
     */
    public boolean getMarketUpdates(boolean showProgress) {

        boolean result = false;

        // The id set comes from the database, so only markets already stored are refreshed.
        final ArrayList<Long> marketIds = database.getCurrentMarketIds();

        if (!marketIds.isEmpty()) {

            try {

                final GetMarketDetailsRequest getMarketDetailsRequest = new GetMarketDetailsRequest(marketIds, 1, "big");

                final String strData = gson.toJson(getMarketDetailsRequest, GetMarketDetailsRequest.class);

                final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetMarketsUpdate", HttpConnector.HttpMethod.POST);
                final String strResult = showProgress ?
                        new RequestTask(strData, httpConnector, true, database).execute().get() :
                        new HttpRequest(strData, httpConnector, true, database).send();

                if (strResult != null) {
                    //transform result into the corresponding object
                    final MarketResponse marketResponse = gson.fromJson(strResult, MarketResponse.class);

                    if (marketResponse.getError() == null) {
                        final Market[] marketArray = marketResponse.getData();

                        if (marketArray.length > 0) {

                            final ArrayList<Market> markets = new ArrayList<>(Arrays.asList(marketArray));
                            // After the database write, the widget, the main screen's current
                            // fragment and any open market details screen are refreshed, each only
                            // if its static instance exists.
                            result = database.updateMarkets(markets);

                            if (MyMatchesAppWidgetProvider.getInstance() != null)
                                MyMatchesAppWidgetProvider.getInstance().refresh();


                            notifyDataChanged();
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().refreshCurrentFragment();

                            if (MarketDetailsActivity.getInstance() != null) {
                                // The market details refresh is posted to the main looper and
                                // reloads the market from the database by the id that screen
                                // exposes, so it shows the row just updated.
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Market changedMarket = database.getMarketById(String.valueOf(MarketDetailsActivity.getMarketId()));
                                        MarketDetailsActivity.getInstance().populateMarket(changedMarket);
                                        MarketDetailsActivity.getInstance().getCurrentPage().loadMarket(changedMarket, true);
                                    }
                                });
                            }


                            // The timestamp is only printed; this method stores no check date.
                            final String dateNow = FormatUtils.currentDateTime();
                            System.out.println("dateNow " + dateNow);
                        } else {
                            Log.e("Server Response ERROR: ", "MBCGetMarketUpdates: Empty Market List");
                            database.insertLog(MyLog.CreateWarningLog("[MBCGetMarketUpdates SERVER] Empty market list"));
                        }
                    } else {
                        Log.e("GetMarketUpdates ERROR", marketResponse.getError());
                        database.insertLog(MyLog.CreateErrorLog("[MBCGetMarketUpdates SERVER] " + marketResponse.getError()));
                    }
                } else {
                    Log.e("Server Response ERROR: ", "MBCGetMarketUpdates: Response is null");
                    database.insertLog(MyLog.CreateErrorLog("[MBCGetMarketUpdates SERVER] Response is null"));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                }
            } catch (InterruptedException | ExecutionException | IOException e1) {
                database.insertLog(MyLog.CreateErrorLog("[sendGetMarketUpdatesRequest] " + e1.getMessage()));
                e1.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Removes manually inserted betslips from the server and the database, ignoring codes not
     * flagged manual. If none of the given codes are manual, it shows a toast and returns true
     * without any request.
     */
    public boolean unRegisterBetslips(String[] barCodes) {

        boolean result;
        final User user = getCurrentUser();
        final ArrayList<String> barCodeList = new ArrayList<>();
        final ArrayList<String> manualBarCodes = new ArrayList<>();

        for (String barCode : barCodes) {
            if (database.isBetslipManuallyInserted(barCode)) {
                // The server receives each bar code minus its last three characters, e.g.
                // 1234567890123456 becomes 1234567890123, while the local delete below uses the
                // full codes.
                barCodeList.add(barCode.substring(0, barCode.length() - 3));
                manualBarCodes.add(barCode);
            }
        }

        // The early return reports true, so callers cannot tell "nothing to delete" from a
        // successful delete by the result alone.
        if (manualBarCodes.size() == 0) {
            result = true;
            FormatUtils.showToast(appContext, appContext.getString(R.string.only_manually_betslips_can_be_deleted),2.0);
            return result;
        } else {
            try {
                final UnRegisterBetslipRequest unRegisterBetslipRequest = new UnRegisterBetslipRequest(

                        user.getAccountId(), user.getDeviceToken(), barCodeList);

                final String strData = gson.toJson(unRegisterBetslipRequest, UnRegisterBetslipRequest.class);
                final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/UnRegisterBetslip", HttpConnector.HttpMethod.POST);

                final String strResult = new RequestTask(strData, httpConnector, true, database).execute().get();

                if (strResult != null) {
                    //transform result into the corresponding object
                    final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);

                    if (basicResponse.getErrorCode() == 0) {
                        Log.d("Server Response OK ", "MBCUnRegisterBetslip SUCCEEDED");

                        // Local rows are hard-deleted only after the server confirmed the
                        // unregistration.
                        if (database.deleteBetslipsById(manualBarCodes.toArray(new String[manualBarCodes.size()]))) {

                            notifyDataChanged();
                            result = true;
                            Log.d("SQLite Response OK ", "deleteForeverBetslips OK");
                            FormatUtils.showToast(appContext, appContext.getString(R.string.manually_betslips_deleted),2.0);
                        } else {
                            result = false;
                            Log.e("SQLite Response ERROR: ", "deleteForeverBetslips ERROR");
                            database.insertLog(MyLog.CreateErrorLog("[deleteForeverBetslips DB] Failed"));
                        }

                    } else {
                        result = false;
                        Log.e("Server Response ERROR: ", "MBCUnRegisterBetslip " + basicResponse.getErrorMessage());
                        database.insertLog(MyLog.CreateErrorLog("[MBCUnRegisterBetslip Server] " + basicResponse.getErrorMessage()));
                        FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                    }
                } else {
                    result = false;
                    Log.e("Server Response ERROR: ", "MBCUnRegisterBetslip: Response is null");
                    database.insertLog(MyLog.CreateErrorLog("[MBCUnRegisterBetslip Server] Response is null"));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                }
            } catch (Exception e) {
                // This catch takes every Exception, not only the checked ones, and turns it into
                // false.
                database.insertLog(MyLog.CreateErrorLog("[sendUnRegisterBetslipRequest] " + e.getMessage()));
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Fetches betslips changed since the stored last-check date, imports them as a list, and
     * fetches and stores their markets when new betslips were inserted. It returns {updated,
     * insertedBetslips}.
     */
    public boolean[] getBettingHistory(boolean showProgress, boolean refreshMain) {

        boolean updated = false, insertedBetslips = false;

        // Holder para progress de login
        final LoginProgressHolder h;
        // h is final in both branches so the Runnables below can capture it; it stays null for
        // screens other than login and initial setup.
        if (activity instanceof LoginActivity || activity instanceof InitialSetupActivity) {
            h = activity instanceof LoginActivity ? new LoginProgressHolder((LoginActivity) activity) : new LoginProgressHolder((InitialSetupActivity) activity);

            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    h.setMessage(R.string.progress_betting_history);

                }
            });
        } else
            h = null;


        try {
            final User user = getCurrentUser();

            // lastCheckDate is null right after linkAccounts clears it.
            final String lastCheckDate = database.getBettingHistoryLastCheckDate();
            final GetBettingHistoryRequest getBettingHistoryRequest = new GetBettingHistoryRequest(

                    user.getAccountId(),
                    user.getDeviceToken(),
                    lastCheckDate);

            final String strData = gson.toJson(getBettingHistoryRequest, GetBettingHistoryRequest.class);
            System.out.println("lastCheckDate " + lastCheckDate);

            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/GetBettingHistory", HttpConnector.HttpMethod.POST);
            final String strResult = showProgress ? new RequestTask(strData, httpConnector, true, database).execute().get() :
                    new HttpRequest(strData, httpConnector, true, database).send();
            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);
                if (basicResponse.getErrorCode() == 0) {
                    final Betslip[] betslips = basicResponse.getBetslips();

                    // A reply with betslips goes through importBetslips; an empty array sets
                    // updated=true without touching the database.
                    if (betslips.length > 0) {
                        Log.d("Server Response OK ", "MBCGetBettingHistory SUCCEEDED");
                        final String json = gson.toJson(betslips);
                        final boolean[] results = importBetslips(json, true);
                        // results[0] reports that every batch write succeeded, and results[1] that
                        // an insert batch existed.
                        if (results[0]) {

                            updated = true;
                            insertedBetslips = true;

                            notifyDataChanged();

                            if (refreshMain && MainActivity.getInstance() != null)
                                MainActivity.getInstance().refreshCurrentFragment();

                            // Once any insert happened, market details are fetched for the
                            // selections of every betslip in the reply, not only the new ones;
                            // betslips without an invoice are skipped.
                            if (results[1]) {

                                final ArrayList<Long> marketIds = new ArrayList<>();
                                final HashMap<String, ArrayList<String>> marketsMap = new HashMap<>();

                                for (Betslip betslip : betslips) {
                                    if (betslip.getInvoice() == null)
                                        continue;
                                    final String barCode = betslip.getInvoice().getBarCode();
                                    final Selection[] selections = betslip.getSelections();

                                    for (Selection s : selections) {
                                        final String marketId = s.getMarketId();
                                        marketIds.add(Long.valueOf(marketId));
                                        if (!marketsMap.containsKey(marketId))
                                            marketsMap.put(marketId, new ArrayList<String>());
                                        marketsMap.get(marketId).add(barCode);
                                    }
                                }

                                // The fetch runs without progress, through HttpRequest.send, and
                                // even an empty result is handed to insertMarkets.
                                final ArrayList<Market> markets = getMarketDetails(marketIds, 1, false);
                                if (database.insertMarkets(markets, marketsMap)) {
                                    notifyDataChanged();

                                    Log.d("SQLite Response OK ", "addBetslipInDb OK");
                                    FormatUtils.showToast(appContext, appContext.getString(R.string.betslip_registered),2.0);
                                    updated = true;
                                } else {
                                    Log.e("SQLite Response ERROR: ", "insertMarkets ERROR");
                                    updated = false;
                                }
                            }

                        } else {
                            // A failed local save still reports updated=true but
                            // insertedBetslips=false, which keeps the last-check date unchanged,
                            // so the next call asks from the same date again.
                            updated = true;
                            Log.e("SQLite Response ERROR: ", "addBetslipInDb ERROR");
                            insertedBetslips = false;
                        }
                    } else {
                        updated = true;
                        Log.e("Server Response ERROR: ", "MBCGetBettingHistory Empty betslip list");
                    }
                } else {
                    updated = true;
                    Log.e("Server Response ERROR: ", "MBCGetBettingHistory: " + basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[MBCGetBettingHistory Server] " + basicResponse.getErrorMessage()));
                }

                final String dateNow = FormatUtils.currentDateTime();
                System.out.println("dateNow " + dateNow);
                // The check date advances only when the server answered with code 0 and either the
                // import succeeded or there was nothing to import; a reply of 5 betslips whose
                // save failed leaves the old date.
                if (basicResponse.getErrorCode() == 0 && (insertedBetslips || basicResponse.getBetslips().length == 0))
                    database.updateBettingHistoryLastCheckDate(dateNow);
            } else {
                Log.e("Server Response ERROR: ", "MBCGetBettingHistory: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCGetBettingHistory Server] Response is null"));

                // On a null reply, the login screen's progress holder, if any, switches to its
                // error state on the main thread.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (h != null) {
                            h.showError();
                        }
                    }
                });
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                updated = false;
            }
        } catch (InterruptedException | ExecutionException | IOException e1) {
            // A caught exception returns {false, false} and leaves the check date as it was.
            database.insertLog(MyLog.CreateErrorLog("[sendGetBettingHistoryRequest] " + e1.getMessage()));
            e1.printStackTrace();
        }
        return new boolean[]{updated, insertedBetslips};
    }

    public void notifyDataChanged() {
    }

    /**
     * Runs only while the HOT_FIX preference is absent or true. It re-sends the followed leagues
     * and teams and re-registers every manual betslip, then sets the flag to false whatever those
     * calls returned.
     */
    public void applyHotFix() {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(Manager.getAppContext());

        // The default of true makes the block run on the first call after install.
        if (prefs.getBoolean("HOT_FIX", true)) {

            registerLeaguesAndTeams();

            final ArrayList<Betslip> manualBetslips = database.getManualBetslips();
            for (Betslip betslip : manualBetslips) {
                final String barcode = betslip.getInvoice().getBarCode();
                // Each stored bar code is split into a prefix and a three-digit suffix, e.g.
                // 1234567890123456 gives registerBetslip("1234567890123", 456); a non-numeric tail
                // makes parseInt throw, and nothing here catches it.
                final int suffix = Integer.parseInt(barcode.substring(barcode.length() - 3, barcode.length()));
                registerBetslip(barcode.substring(0, barcode.length() - 3), suffix);
            }

            SharedPreferences.Editor editor = prefs.edit();
            // The flag is cleared only after the loop finishes, so an exception in the loop leaves
            // it true and the block runs again on the next call.
            editor.putBoolean("HOT_FIX", false);
            editor.apply();
        }
    }

    /**
     * Unlinks the account on the server and, only after error code 0, deletes the automatic
     * betslips and marks the user logged out locally.
     */
    public boolean unlinkAccounts(User user) {

        try {
            final UnLinkAccountsRequest unLinkAccountsRequest =
                    new UnLinkAccountsRequest(user.getAccountId(), user.getDeviceToken());

            final String strData = gson.toJson(unLinkAccountsRequest, UnLinkAccountsRequest.class);
            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/UnLinkAccounts",
                    HttpConnector.HttpMethod.POST);
            final String strResult = new RequestTask(strData, httpConnector, true, database).execute().get();
            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);

                if (basicResponse.getErrorCode() == 0) {

                    // The local cleanup happens only on success, so a failed unlink leaves the
                    // betslips and the logged-in state as they were.
                    database.deleteAutomaticBetslips();
                    user.setLoggedIn(0);
                    database.updateUserLoggedIn(user);
                    notifyDataChanged();

                    FormatUtils.showToast(appContext, appContext.getString(R.string.accounts_unlinked),2.0);
                    Log.d("Server Response OK ", "MBCUnLinkAccounts SUCCEEDED");

                    return true;
                } else {
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[MBCUnLinkAccounts Server] " + basicResponse.getErrorMessage()));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                    return false;
                }
            } else {
                Log.e("Server Response ERROR: ", "MBCUnLinkAccounts: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCUnLinkAccounts Server] Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                return false;
            }
        } catch (InterruptedException | ExecutionException | IOException e1) {
            database.insertLog(MyLog.CreateErrorLog("[sendUnLinkAccountsRequest] " + e1.getMessage()));
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the notification preferences JSON as a string inside SendJsonFileRequest and returns
     * true only on error code 0.
     */
    public boolean registerNotificationPreferences() {

        boolean result = false;

        final JSONObject jsonObject = buildNotificationPreferencesJson();
        try {
            // A null object from buildNotificationPreferencesJson is sent as a null string rather
            // than stopping the request.
            final SendJsonFileRequest sendJsonFileRequest = new SendJsonFileRequest(jsonObject != null ? jsonObject.toString() : null);

            final String jsonFile = gson.toJson(sendJsonFileRequest, SendJsonFileRequest.class);
            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/RegisterNotificationPreferences",
                    HttpConnector.HttpMethod.POST);
            final String strResult = new RequestTask(jsonFile, httpConnector, true, database).execute().get();
            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);
                if (basicResponse.getErrorCode() == 0) {
                    Log.d("Server Response OK ", "RegisterNotificationPreferences SUCCEEDED");
                    result = true;
                } else {
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[RegisterNotificationPreferences SERVER] " + basicResponse.getErrorMessage()));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                }
            } else {
                Log.e("Server Response ERROR: ", "RegisterNotificationPreferences: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[RegisterNotificationPreferences SERVER] Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
            }

        } catch (InterruptedException | ExecutionException | IOException e) {
            database.insertLog(MyLog.CreateErrorLog("[RegisterNotificationPreferences] " + e.getMessage()));
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the followed league and team ids the same way and returns true only on error code 0.
     */
    public boolean registerLeaguesAndTeams() {

        boolean result = false;

        final JSONObject jsonObject = buildLeaguesAndTeamsJson();
        try {
            // buildLeaguesAndTeamsJson returns the object it created even after a JSONException,
            // so toString is called here without a null check.
            final SendJsonFileRequest sendJsonFileRequest = new SendJsonFileRequest(jsonObject.toString());

            final String jsonFile = gson.toJson(sendJsonFileRequest, SendJsonFileRequest.class);
            final HttpConnector httpConnector = new HttpConnector("http://api.sportsbook.example/Web.MBC.Service.svc/RegisterLeaguesAndTeams", HttpConnector.HttpMethod.POST);
            final String strResult = new RequestTask(jsonFile, httpConnector, true, database).execute().get();
            if (strResult != null) {
                //transform result into the corresponding object
                final BasicResponse basicResponse = gson.fromJson(strResult, BasicResponse.class);
                if (basicResponse.getErrorCode() == 0) {
                    Log.d("Server Response OK ", "MBCRegisterLeaguesAndTeams SUCCEEDED");
                    result = true;
                } else {
                    Log.e("Server Response ERROR: ", basicResponse.getErrorMessage());
                    database.insertLog(MyLog.CreateErrorLog("[MBCRegisterLeaguesAndTeams SERVER] " + basicResponse.getErrorMessage()));
                    FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
                }
            } else {
                Log.e("Server Response ERROR: ", "MBCRegisterLeaguesAndTeams: Response is null");
                database.insertLog(MyLog.CreateErrorLog("[MBCRegisterLeaguesAndTeams SERVER] Response is null"));
                FormatUtils.showToast(appContext, appContext.getString(R.string.server_error),2.0);
            }

        } catch (InterruptedException | ExecutionException | IOException e) {
            database.insertLog(MyLog.CreateErrorLog("[sendRegisterLeaguesAndTeamsRequest] " + e.getMessage()));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Installs MultiDex from the base context before the superclass attaches it, so classes from
     * secondary dex files can load during the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Reads the current user from the database on each call; the network methods take the account
     * id and device token from it.
     */
    public User getCurrentUser() {
        return database.getCurrentUser();
    }

    /**
     * Installs the crash handler first, so later startup failures are logged, then configures the
     * Twitter SDK with debug logging and starts AppEventsLogger.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        setupExceptionHandler();

        TwitterAuthConfig authConfig =
                new TwitterAuthConfig(
                        getResources().getString(R.string.twitter_consumer_key),
                        getResources().getString(R.string.twitter_consumer_secret));

        Twitter.initialize(new TwitterConfig.Builder(this).logger(new DefaultLogger(Log.DEBUG)).twitterAuthConfig(authConfig).debug(true).build());

        AppEventsLogger.activateApp(this);
        // appContext is assigned last, so anything earlier in onCreate that reads getAppContext,
        // or builds a Manager, sees its previous value, which is null on a fresh start.
        appContext = getApplicationContext();
    }


}
