/*
 * Keeps the app's local SQLite store of the signed-in user, betslips and their selections,
 * markets, the links between betslips and markets, followed leagues and teams, last-check dates
 * and logs. A single helper instance holds one readable and one writable connection. A static
 * account ID, read from the default shared preferences or set with setAccountId, scopes many of
 * the betslip, history and followed-item queries. Betslips arrive through insertBetslips, and
 * markets through insertMarkets, which also records betslip_market links; reads rebuild Betslip
 * and Market objects from rows. Deleting betslips removes their links and prunes markets that are
 * neither favorite nor still linked, and unfollowing leagues or teams prunes markets nothing else
 * keeps.
 */
package com.bellevik.mbc.database;

import africabet.zimbabwe.mbc.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Betslip.AdditionalDetail;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Betslip.Invoice;
import com.bellevik.mbc.ObjectModels.Betslip.Selection;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.ObjectModels.User.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

// Class AppDatabaseHelper
//    - internal data management
//    - handles all database related operations


public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Loads the stored account ID into the shared static field, then opens both connections.
     * Opening is what runs onCreate or onUpgrade, so both fields are still null while those
     * callbacks run.
     */
    private AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        accountId = loadAccountId(context);
        readDb = getReadableDatabase();
        writeDb = getWritableDatabase();
    }

    /**
     * The helper returned by getInstance; it is replaced each time getInstance builds a new one.
     */
    private static AppDatabaseHelper instance;

    // Creates a new helper when none exists yet or no account ID is set
    public static AppDatabaseHelper getInstance(Context context) {
        // With a null context the current instance is returned unchanged, and it may be null.
        // While no account ID is stored or set, each call with a context builds a fresh helper,
        // and that constructor reloads the ID from preferences.
        if ((instance == null || accountId == null) && context != null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values on the
     * next open; onUpgrade only handles the step from 1 to 2.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "MBC.db";

    // accountId of the current user
    private static String accountId;

    /**
     * Both connections are opened once in the constructor and reused by the methods below;
     * onUpgrade briefly points both at the database being upgraded.
     */
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;

    /**
     * Adds nothing to the default configuration, so foreign key enforcement stays off, as SQLite
     * leaves it by default. The FOREIGN KEY clauses in selections and betslip_market are therefore
     * not checked on insert or delete.
     */
    @Override
    public void onConfigure(SQLiteDatabase sqLiteDatabase) {
        super.onConfigure(sqLiteDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is new and builds the version-2 schema directly, so
        // markets already has is_deleted and onUpgrade is not called. betslips is created before
        // selections, and markets before betslip_market, because those are the tables their
        // foreign keys name.
        createBetslipsTable(sqLiteDatabase);
        createSelectionsTable(sqLiteDatabase);
        createBettingHistoryTable(sqLiteDatabase);
        createUsersTable(sqLiteDatabase);

        createMarketsTable(sqLiteDatabase);
        createBetslipMarketTable(sqLiteDatabase);
        createLogsTable(sqLiteDatabase);
        createFollowedLeaguesTable(sqLiteDatabase);
        createFollowedTeamsTable(sqLiteDatabase);
        createMarketHistoryTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // onUpgrade runs inside getReadableDatabase in the constructor, before the fields are
        // assigned. Pointing them at this connection lets any helper method used during the
        // upgrade see a database rather than null. The constructor overwrites both once opening
        // finishes.
        writeDb=sqLiteDatabase;
        readDb=sqLiteDatabase;
        // Version 2 adds the is_deleted column to the markets table.
        if(oldVersion==1 && newVersion==2){
            // ADD COLUMN with a default fills 0 into existing rows, so old markets read as not
            // deleted. Other version pairs change nothing.
            sqLiteDatabase.execSQL("ALTER TABLE markets ADD COLUMN is_deleted INTEGER DEFAULT 0");
        }

    }

    // Helper function which prepares the place holders for the SQL 'IN' COMMAND.
    private String buildPlaceholders(int amount) {
        // An amount of zero or less yields an empty string, so the caller's IN () clause receives
        // no placeholders.
        if (amount < 1) {
            return "";
        }
        // For amount 3 the result is "?,?,?": one "?" plus two ",?". That is 2*3-1 = 5 characters,
        // exactly the capacity reserved here.
        StringBuilder sb = new StringBuilder(amount * 2 - 1);
        sb.append("?");
        for (int i = 1; i < amount; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    // Defines all possible statuses of betslip in this application
    public enum BetslipStatus {
        /**
         * ALL and FAVORITE have no BetslipIcon constant of the same name, so getStatusIcon returns
         * 0 for them.
         */
        ALL(200),
        FAVORITE(300),

        /**
         * These codes are the values the status column of betslips holds and the values
         * getStatusByCode maps back to constants.
         */
        PLACED(2),
        CANCELLED(3),
        REFUNDED(4),
        WON(10),
        LOST(20),
        PAID(30),
        EXPIRED(40),
        TO_BE_REFUNDED(50);

        private final int code;

        BetslipStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the localized long label through the app context held by Manager, so that
         * context must be available. Every present constant has a case, so the default branch,
         * which returns the name through Enum.toString, is not reached by them.
         */
        public String getLongLabel(){

            String status = "";

            switch(this){
                case ALL:
                    status = Manager.getAppContext().getString(R.string.st_pl_all);
                    break;
                case FAVORITE:
                    status = Manager.getAppContext().getString(R.string.st_pl_favorite);
                    break;
                case PLACED:
                    status = Manager.getAppContext().getString(R.string.st_pl_placed);
                    break;
                case CANCELLED:
                    status = Manager.getAppContext().getString(R.string.st_pl_cancelled);
                    break;
                case REFUNDED:
                    status = Manager.getAppContext().getString(R.string.st_pl_refunded);
                    break;
                case WON:
                    status = Manager.getAppContext().getString(R.string.st_pl_won);
                    break;
                case LOST:
                    status = Manager.getAppContext().getString(R.string.st_pl_lost);
                    break;
                case PAID:
                    status = Manager.getAppContext().getString(R.string.st_pl_paid);
                    break;
                case EXPIRED:
                    status = Manager.getAppContext().getString(R.string.st_pl_expired);
                    break;
                case TO_BE_REFUNDED:
                    status = Manager.getAppContext().getString(R.string.st_pl_to_be_refunded);
                    break;
                default:
                    status = super.toString();
                    break;
            }

            return status;
        }

        /**
         * Same mapping as getLongLabel but to the short-name resources, with the same fallback to
         * the constant name.
         */
        public String getShortLabel(){

            String status = "";

            switch(this){
                case ALL:
                    status = Manager.getAppContext().getString(R.string.st_sn_all);
                    break;
                case FAVORITE:
                    status = Manager.getAppContext().getString(R.string.st_sn_favorite);
                    break;
                case PLACED:
                    status = Manager.getAppContext().getString(R.string.st_sn_placed);
                    break;
                case CANCELLED:
                    status = Manager.getAppContext().getString(R.string.st_sn_cancelled);
                    break;
                case REFUNDED:
                    status = Manager.getAppContext().getString(R.string.st_sn_refunded);
                    break;
                case WON:
                    status = Manager.getAppContext().getString(R.string.st_sn_won);
                    break;
                case LOST:
                    status = Manager.getAppContext().getString(R.string.st_sn_lost);
                    break;
                case PAID:
                    status = Manager.getAppContext().getString(R.string.st_sn_paid);
                    break;
                case EXPIRED:
                    status = Manager.getAppContext().getString(R.string.st_sn_expired);
                    break;
                case TO_BE_REFUNDED:
                    status = Manager.getAppContext().getString(R.string.st_sn_to_be_refunded);
                    break;
                default:
                    status = super.toString();
                    break;
            }

            return status;
        }
    }

    // Get a status of a betslip object using its id (int code)
    public BetslipStatus getStatusByCode(int code) {
        // Scans all constants and keeps the one whose code matches. Codes are distinct, so at most
        // one matches. An unknown code, for example 0, returns null, so callers that dereference
        // the result need a stored code that BetslipStatus knows.
        BetslipStatus res = null;
        for (BetslipStatus b : BetslipStatus.values()) {
            if (b.getCode() == code) {
                res = b;
            }
        }
        return res;
    }

    /**
     * Maps status names to drawable icons. Several statuses share an icon: REFUNDED and
     * TO_BE_REFUNDED use the won icon, and EXPIRED the lost one. Constant names must equal
     * BetslipStatus names, because getStatusIcon matches by name.
     */
    private enum BetslipIcon {
        PLACED(R.drawable.ic_betslip_pending),
        WON(R.drawable.ic_betslip_won),
        REFUNDED(R.drawable.ic_betslip_won),
        TO_BE_REFUNDED(R.drawable.ic_betslip_won),

        PAID(R.drawable.ic_betslip_paid),
        CANCELLED(R.drawable.ic_betslip_voided),
        LOST(R.drawable.ic_betslip_lost),
        EXPIRED(R.drawable.ic_betslip_lost);

        private final int iconResId;

        BetslipIcon(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    // Get an icon of a betslip using its status (string representation)
    public int getStatusIcon(String statusName) {
        // Looks the name up among the BetslipIcon constants; for example "WON" gives
        // R.drawable.ic_betslip_won. No match, including "ALL", "FAVORITE" or null, leaves 0.
        int res = 0;
        for (BetslipIcon b : BetslipIcon.values()) {
            if (b.name().equals(statusName)) {
                res = b.getIconResId();
            }
        }
        return res;
    }

    // Sets the signed in account ID
    public static void setAccountId(String accountId) {
        // Changes the static ID that every helper and every account-scoped query reads from the
        // next call on. Once it and the instance are non-null, getInstance stops rebuilding;
        // setting null makes the next getInstance call with a context rebuild and reload from
        // preferences.
        AppDatabaseHelper.accountId = accountId;
    }

    // Loads the stored account ID from the default shared preferences
    private String loadAccountId(Context context) {
        // Returns null when the preferences hold no "user_id" entry. The constructor stores the
        // result straight into the static field, replacing any ID set earlier.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("user_id", null);
    }

    // Tables in use: USERS, MARKETS, BETSLIPS, BETSLIP_MARKET, SELECTIONS, FOLLOWED_LEAGUES, FOLLOWED_TEAMS, LOGS,
    // BETTING_HISTORY, MARKET_HISTORY

    // Functions Used for the USERs Table
    private void createUsersTable(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE(account_id) is what lets insertUser's REPLACE overwrite an account's existing row
        // instead of adding a second one.
        sqLiteDatabase.execSQL("CREATE TABLE users (" +
            "user_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "sign_in_id INTEGER NOT NULL," +
            "is_logged_in INTEGER DEFAULT 0," +
            "account_id TEXT NOT NULL," +
            "device_token TEXT NOT NULL," +
            "user_token TEXT NOT NULL," +
            "email TEXT NOT NULL," +
            "username TEXT," +
            "full_name TEXT," +
            "photo_url TEXT," +
            "photo_bitmap BLOB," +
            " UNIQUE(account_id)" +
            ")"
        );
    }

    public boolean insertUser(User user) {
        boolean ok = true;
        SQLiteDatabase db = writeDb;
        try {
            // REPLACE removes a row with the same account_id and inserts a new one. The row
            // therefore gets a new user_id, and a photo URL or bitmap left unbound below is stored
            // as NULL rather than kept from the old row.
            SQLiteStatement statement = db.compileStatement("REPLACE  INTO users(" +
                    "account_id" +
                    ",device_token" +
                    ",sign_in_id" +
                    ",user_token" +
                    ",email" +
                    ",full_name" +
                    ",photo_url" +
                    ",photo_bitmap" +
                    ",username" +
                    ",is_logged_in" +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?)");
            // SQLiteStatement.bindString throws IllegalArgumentException on null. A null account
            // ID, token, email, full name or username therefore ends in the catch, is logged and
            // returns false.
            statement.bindString(1, user.getAccountId());
            statement.bindString(2, user.getDeviceToken());
            // sign_in_id is bound as text; the INTEGER column affinity converts numeric text back
            // to an integer.
            statement.bindString(3, String.valueOf(user.getSignInId()));
            statement.bindString(4, user.getUserToken());
            statement.bindString(5, user.getEmail());
            statement.bindString(6, user.getFullName());
            // Parameters left unbound are NULL in SQLite, so a missing photo URL or image stores
            // NULL.
            if (user.getPhotoUrl() != null) statement.bindString(7, user.getPhotoUrl());
            if (user.getImageByteArray() != null) statement.bindBlob(8, user.getImageByteArray());
            statement.bindString(9, user.getUsername());
            statement.bindLong(10, user.isLoggedIn());
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is written into the logs table through insertLog, besides the stack
            // trace.
            insertLog(MyLog.CreateErrorLog("[insertUser DB] " + e.getMessage()));
            ok = false;
        }
        return ok;
    }

    public User getUserByAccountId(String accountId) {
        // Never returns null: when no row matches, the freshly constructed User comes back with
        // none of its fields set from the database.
        User cursorUser = new User();
        Cursor userCursor = readDb.rawQuery("SELECT * FROM users WHERE account_id=?", new String[]{accountId});
        if (userCursor.moveToFirst()) {
            cursorUser.setAccountId(userCursor.getString(userCursor.getColumnIndex("account_id")));
            cursorUser.setSignInId(userCursor.getInt(userCursor.getColumnIndex("sign_in_id")));
            cursorUser.setDeviceToken(userCursor.getString(userCursor.getColumnIndex("device_token")));
            cursorUser.setUserToken(userCursor.getString(userCursor.getColumnIndex("user_token")));
            cursorUser.setUsername(userCursor.getString(userCursor.getColumnIndex("username")));
            cursorUser.setEmail(userCursor.getString(userCursor.getColumnIndex("email")));
            cursorUser.setFullName(userCursor.getString(userCursor.getColumnIndex("full_name")));
            cursorUser.setPhotoUrl(userCursor.getString(userCursor.getColumnIndex("photo_url")));
            cursorUser.setLoggedIn(userCursor.getInt(userCursor.getColumnIndex("is_logged_in")));
            // getBlob returns null for a NULL photo_bitmap, so a user without a stored image gets
            // a null byte array.
            cursorUser.setImageByteArray(userCursor.getBlob(userCursor.getColumnIndex("photo_bitmap")));
        }
        userCursor.close();
        return cursorUser;
    }

    public boolean updateUserLoggedIn(User user) {
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("is_logged_in", user.isLoggedIn());
        // Writes only the login flag. update reports the number of rows changed, so the result is
        // false when no row has the user's account ID.
        return db.update("users", cv, "account_id=?", new String[]{user.getAccountId()}) > 0;
    }

    public boolean updateUsername(User user) {
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("username", user.getUsername());
        // Writes only the username, keyed by account ID; false when no row matched.
        return db.update("users", cv, "account_id=?", new String[]{user.getAccountId()}) > 0;
    }

    public User getUserByEmail(String email) {
        // email is not unique in the schema, so with several rows for one email only the first row
        // returned is used. No match yields an empty User.
        User cursorUser = new User();
        Cursor userCursor = readDb.rawQuery("SELECT * FROM users WHERE email=?", new String[]{email});
        if (userCursor.moveToFirst()) {
            cursorUser.setAccountId(userCursor.getString(userCursor.getColumnIndex("account_id")));
            cursorUser.setSignInId(userCursor.getInt(userCursor.getColumnIndex("sign_in_id")));
            cursorUser.setDeviceToken(userCursor.getString(userCursor.getColumnIndex("device_token")));
            cursorUser.setUserToken(userCursor.getString(userCursor.getColumnIndex("user_token")));
            cursorUser.setUsername(userCursor.getString(userCursor.getColumnIndex("username")));
            cursorUser.setEmail(userCursor.getString(userCursor.getColumnIndex("email")));
            cursorUser.setFullName(userCursor.getString(userCursor.getColumnIndex("full_name")));
            cursorUser.setPhotoUrl(userCursor.getString(userCursor.getColumnIndex("photo_url")));
            cursorUser.setLoggedIn(userCursor.getInt(userCursor.getColumnIndex("is_logged_in")));
            cursorUser.setImageByteArray(userCursor.getBlob(userCursor.getColumnIndex("photo_bitmap")));
        }
        userCursor.close();
        return cursorUser;
    }

    public User getCurrentUser() {
        User cursorUser = new User();
        // Uses the static account ID rather than a parameter. String bind arguments must not be
        // null, so a null account ID makes rawQuery throw here and in the other account-scoped
        // queries.
        Cursor userCursor = readDb.rawQuery("SELECT * FROM users WHERE account_id = ? ", new String[]{accountId});
        if (userCursor.moveToFirst()) {
            cursorUser.setAccountId(userCursor.getString(userCursor.getColumnIndex("account_id")));
            cursorUser.setSignInId(userCursor.getInt(userCursor.getColumnIndex("sign_in_id")));
            cursorUser.setDeviceToken(userCursor.getString(userCursor.getColumnIndex("device_token")));
            cursorUser.setUserToken(userCursor.getString(userCursor.getColumnIndex("user_token")));
            cursorUser.setUsername(userCursor.getString(userCursor.getColumnIndex("username")));
            cursorUser.setEmail(userCursor.getString(userCursor.getColumnIndex("email")));
            cursorUser.setFullName(userCursor.getString(userCursor.getColumnIndex("full_name")));
            cursorUser.setPhotoUrl(userCursor.getString(userCursor.getColumnIndex("photo_url")));
            cursorUser.setLoggedIn(userCursor.getInt(userCursor.getColumnIndex("is_logged_in")));
            cursorUser.setImageByteArray(userCursor.getBlob(userCursor.getColumnIndex("photo_bitmap")));
        }
        userCursor.close();
        return cursorUser;
    }

    public ArrayList<String> getUserEmails() {
        ArrayList<String> emails = new ArrayList<>();
        Cursor emailsCursor = readDb.rawQuery("SELECT DISTINCT email FROM users", null);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
        // and an empty list comes back. The same cursor loop recurs in the queries below.
        emailsCursor.moveToFirst();
        while (!emailsCursor.isAfterLast()) {
            emails.add(emailsCursor.getString(emailsCursor.getColumnIndex("email")));
            emailsCursor.moveToNext();
        }
        emailsCursor.close();
        return emails;
    }

    // Functions used for the MARKET_HISTORY Table
    private void createMarketHistoryTable(SQLiteDatabase sqLiteDatabase) {

        // One row per account and market; updateLastCheckDateMarkets relies on this unique pair
        // for REPLACE.
        sqLiteDatabase.execSQL("CREATE TABLE market_history (" +
                "account_id TEXT," +
                "market_id INTEGER," +
                "market_details_last_check_date TEXT," +
                " UNIQUE(account_id,market_id)" +
                ")"
        );
    }

    public boolean updateLastCheckDateMarkets(String date, long marketId) {
        boolean ok = true;

        SQLiteDatabase db = writeDb;

        try {
            // REPLACE keeps a single date per account and market: a second call for the same pair
            // removes the old row and inserts the new date. The market ID is bound as text into an
            // INTEGER column, and column affinity converts it.
            SQLiteStatement statement = db.compileStatement("REPLACE  INTO market_history(" +
                    "account_id" +
                    ",market_id" +
                    ",market_details_last_check_date" +
                    ") VALUES(?,?,?)");
            // bindString rejects null, so this needs accountId and date set; otherwise the catch
            // logs the error and false is returned.
            statement.bindString(1, accountId);
            statement.bindString(2, String.valueOf(marketId));
            statement.bindString(3, date);
            statement.execute();

        } catch (Exception e) {
            e.printStackTrace();
            insertLog(MyLog.CreateErrorLog("[updateLastCheckDateMarkets DB] " + e.getMessage()));
            ok = false;
        }
        return ok;
    }


    // Functions used for the BETTING_HISTORY Table
    private void createBettingHistoryTable(SQLiteDatabase sqLiteDatabase) {

        // account_id is the primary key, so each account has at most one last-check row.
        sqLiteDatabase.execSQL("CREATE TABLE betting_history (" +
                "account_id TEXT PRIMARY KEY," +
                "betting_history_last_check_date TEXT" +
                ")"
        );
    }

    public boolean ensureBettingHistory(String accountId) {
        boolean ok = true;

        SQLiteDatabase db = writeDb;

        // Uses the parameter, not the static account ID, so a row can be prepared for any account.
        // Returns true when the row already exists or the insert succeeds; insert returns -1 on
        // failure.
        Cursor cursor = db.rawQuery("SELECT * FROM betting_history WHERE account_id=?", new String[]{accountId});
        if (cursor.getCount() > 0) {
            cursor.close();
        } else {
            ContentValues cv = new ContentValues();
            cv.put("account_id", accountId);

            // The new row holds only account_id; its check date stays NULL until
            // updateBettingHistoryLastCheckDate writes one.
            if (db.insert("betting_history", null, cv) <= 0) {
                ok = false;
            }
            cursor.close();
        }
        return ok;
    }

    public String getBettingHistoryLastCheckDate() {
        String date = null;
        // Returns null both when the account has no row and when the row's date is still NULL.
        Cursor dateCursor = readDb.rawQuery("SELECT betting_history_last_check_date FROM betting_history WHERE account_id= ?",
                new String[]{accountId});
        if (dateCursor.moveToFirst()) {
            date = dateCursor.getString(dateCursor.getColumnIndex("betting_history_last_check_date"));
        }
        if (!dateCursor.isClosed()) {
            dateCursor.close();
        }

        return date;
    }

    public boolean updateBettingHistoryLastCheckDate(String date) {
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("betting_history_last_check_date", date);

        // Only changes an existing row. If ensureBettingHistory has not created one for the
        // current account, update affects 0 rows and false is returned, so that call must come
        // first.
        return db.update("betting_history", cv, "account_id= ? ", new String[]{accountId}) > 0;
    }

    public boolean insertBetslips(ArrayList<Betslip> bs) {
        SQLiteDatabase db = writeDb;
        boolean ok = true;

        try {
            // All betslips and their selections are written in one transaction. An exception
            // anywhere skips setTransactionSuccessful, so endTransaction rolls back every row
            // written by this call and false is returned.
            db.beginTransaction();

            for (Betslip b : bs) {
                String bet_id = b.getInvoice().getBarCode();

                // verify if the Betslip is in the database
                if (betslipExists(bet_id)) {
                    continue;
                }

                b.setTeams();

                // Only the last 10 characters of the Malta id are stored
                String maltaId = b.getInvoice().getMaltaId();
                // Keeps the last 10 characters: a 12-character ID "ABCDEFGHIJKL" becomes
                // substring(2, 12) = "CDEFGHIJKL". An ID shorter than 10 characters throws
                // StringIndexOutOfBoundsException, and a null ID throws NullPointerException. Both
                // are caught below, which rolls back the whole batch.
                String shortMaltaId = maltaId.substring(maltaId.length() - 10, maltaId.length());

                ContentValues cv = new ContentValues();
                cv.put("betslip_id", bet_id);
                cv.put("malta_id", shortMaltaId);
                cv.put("json", b.getJsonFile());
                cv.put("date_placed", b.getAdditionalDetails().getPlacedDate());
                cv.put("is_settled", b.getIsSettled());
                cv.put("account_id", accountId);
                // Stores the manual flag as 1 or 0, so the is_manually_inserted = 1 filters
                // elsewhere match it.
                cv.put("is_manually_inserted", b.getAdditionalDetails().isManuallyInserted() ? 1 : 0);
                cv.put("status", b.getAdditionalDetails().getBetSlipStatusId());
                cv.put("stake", b.getInvoice().getTotalStake());
                cv.put("max_payout", b.getInvoice().getTotalPayout());
                cv.put("return_amount", b.getAdditionalDetails().getReturnAmount());

                // betslip_id alone is the table's primary key, so an ID already held by any
                // account makes insert return -1. That betslip and its selections are skipped
                // without failing the batch.
                if (db.insert("betslips", null, cv) == -1) {
                    continue;
                }

                // Only each selection's market name is stored, keyed by bar code and account;
                // getSelections reads them back into Selection objects with just that field set.
                for (Selection m : b.getSelections()) {
                    ContentValues selectionCv = new ContentValues();
                    selectionCv.put("betslip_id", bet_id);
                    selectionCv.put("market_name", m.getMarketName());
                    selectionCv.put("account_id", accountId);
                    try {
                        db.insert("selections", null, selectionCv);
                    } catch (Exception e) {
                        MyLog.CreateErrorLog("[insertSelection] " + e.getMessage());
                        ok = false;
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.CreateErrorLog("[insertBetslips] " + e.getMessage());
            ok = false;
        } finally {
            db.endTransaction();
        }

        return ok;
    }

    public boolean deleteAutomaticBetslips() {
        // Gathers the current account's betslips with is_manually_inserted 0, soft-deleted or not,
        // and hard-deletes them along with their selections and market links. Returns false when
        // there were none; otherwise returns the result of deleteBetslipsById.
        boolean deleted = false;
        SQLiteDatabase db = writeDb;

        ArrayList<String> betslip_ids;
        betslip_ids = new ArrayList<>();
        Cursor betslipCursor = db.rawQuery("SELECT betslip_id FROM betslips WHERE is_manually_inserted=? AND account_id=?",
                new String[]{"0", accountId});

        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            String betslip_id = betslipCursor.getString(betslipCursor.getColumnIndex("betslip_id"));

            betslip_ids.add(betslip_id);
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        if (!betslip_ids.isEmpty()) {
            deleted = deleteBetslipsById(betslip_ids.toArray(new String[betslip_ids.size()]));
        }
        return deleted;
    }

    // Returns "category - tournament" titles of the markets starting on the given date
    public ArrayList<String> getCategoryTournamentTitles(String date, boolean played) {
        ArrayList<String> titles = new ArrayList<>();
        String playedQuery = "";
        // The played fragment is fixed text that limits the rows to is_played = 1; only values go
        // through placeholders.
        if (played) {
            playedQuery = " AND  m.is_played = 1 ";
        }
        // Both joins are LEFT and the WHERE clause filters only on m, so the betslip conditions do
        // not narrow the result: titles come from the stored markets starting on that day. BETWEEN
        // the same date twice selects one day, compared on DATE(start_date).
        Cursor cursor = readDb.rawQuery("SELECT DISTINCT m.category_name,m.tournament_name FROM markets as m " +
                "LEFT JOIN betslip_market as bm ON bm.market_id= m.market_id " +
                "LEFT JOIN betslips as b ON b.betslip_id= bm.betslip_id AND b.is_deleted= ? AND b.account_id= ? " +
                "WHERE DATE( m.start_date) BETWEEN ? AND ?"
                + playedQuery + " ORDER BY m.category_name,tournament_name ASC ", new String[]{"0", accountId, date, date});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(cursor.getColumnIndex("category_name")) + " - "
                    + cursor.getString(cursor.getColumnIndex("tournament_name"));
            // Category "A" with tournament "B" gives the title "A - B". The list check drops
            // repeats while keeping the order set by ORDER BY.
            if (!titles.contains(title))
            {
                titles.add(title);
            }

            cursor.moveToNext();
        }
        cursor.close();
        return titles;
    }

    public ArrayList<String> getBetslipIds(String date, boolean played) {
        ArrayList<String> betslip_ids;
        betslip_ids = new ArrayList<>();
        String playedQuery = "";
        if (played) {
            playedQuery = " AND  m.is_played = 1 ";
        }
        // The INNER JOIN to betslips keeps only links to the current account's non-deleted
        // betslips. The WHERE on m.start_date drops links whose market row is missing, so the LEFT
        // JOIN to markets acts as an inner one.
        Cursor cursor = readDb.rawQuery("SELECT DISTINCT bm.betslip_id FROM betslip_market as bm " +
                " LEFT JOIN markets as m ON m.market_id= bm.market_id " +
                "INNER JOIN betslips as b ON b.betslip_id = bm.betslip_id AND b.is_deleted= ? AND b.account_id= ? " +
                "WHERE DATE( m.start_date) BETWEEN ? AND ?"
                + playedQuery + " ORDER BY bm.betslip_id ASC ", new String[]{"0", accountId, date, date});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String betslip = cursor.getString(cursor.getColumnIndex("betslip_id"));
            if (!betslip_ids.contains(betslip))
            {
                betslip_ids.add(betslip);
            }

            cursor.moveToNext();
        }
        cursor.close();
        return betslip_ids;
    }

    // Returns the distinct formatted start times of the markets on the given date
    public ArrayList<String> getMatchStartTimes(String date, boolean played) {
        ArrayList<String> startTimes = new ArrayList<>();
        String playedQuery = "";
        if (played) {
            playedQuery = " AND is_played = 1 ";
        }
        // Reads markets alone, with no account or betslip filter, so start times of all stored
        // markets on that day are included.
        Cursor cursor = readDb.rawQuery("SELECT DISTINCT start_date FROM markets WHERE DATE(start_date) BETWEEN ? AND ?"
                + playedQuery + " ORDER BY start_date ASC ", new String[]{date, date});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The list check drops repeated values returned by FormatUtils.extractTime and keeps
            // the ascending order from the query.
            String startTime = FormatUtils.extractTime(cursor.getString(cursor.getColumnIndex("start_date")));
            if (!startTimes.contains(startTime))
            {
                startTimes.add(startTime);
            }

            cursor.moveToNext();
        }
        cursor.close();
        return startTimes;
    }

    public ArrayList<Betslip> getBetslipsByStatus(ArrayList<String> statuses) {
        ArrayList<Betslip> betslips;
        betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // The list must hold status codes followed by the from and to dates, with an optional
        // "manual" anywhere; size counts everything but the last two entries. For example, ["2",
        // "10", from, to] gives size 2. After the two appends, the arguments are 2, 10, from, to,
        // accountId, "0" for IN (?,?), BETWEEN ? AND ?, account_id and is_deleted.
        int size = statuses.size() - 2;

        // Appends to and removes from the caller's list, so the list is left changed; a caller
        // that reuses it must pass a fresh copy.
        statuses.add(accountId);
        statuses.add("0");
        // A "manual" entry in the list restricts the query to manually inserted betslips.
        String manQ = "";
        // "manual" was counted in size, so it is removed and size lowered by one; with ["2", from,
        // to, "manual"] size drops from 2 to 1.
        if(statuses.contains("manual"))
        {
            statuses.remove("manual");
            manQ = " AND is_manually_inserted = 1";
            size--;
        }
        Cursor betslipCursor = db.rawQuery("SELECT * "+
                " FROM betslips WHERE status IN (" + buildPlaceholders(size) + ") AND DATE(date_placed)" +
                " BETWEEN ? AND ? AND account_id=? AND is_deleted=?"+ manQ +
                " ORDER BY date_placed DESC ", statuses.toArray(new String[statuses.size()]));

        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public ArrayList<Betslip> getPlacedBetslips(ArrayList<String> params) {
        ArrayList<Betslip> betslips;
        betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // The status is fixed to PLACED, code 2. params supplies only the date range at indexes 0
        // and 1 and is read, not modified, so "manual" may follow the dates.
        String str_status = String.valueOf(BetslipStatus.PLACED.getCode());
        String str_from = params.get(0);
        String str_to = params.get(1);

        // A "manual" entry in the list restricts the query to manually inserted betslips.
        String manQ = "";
        if(params.contains("manual"))
        {
            manQ = " AND is_manually_inserted = 1";
        }
        Cursor betslipCursor = db.rawQuery("SELECT * "+
                "FROM betslips " +
                "WHERE status=? AND DATE(date_placed) BETWEEN ? AND ? AND account_id=? AND is_deleted=?"+ manQ +
                " ORDER BY date_placed DESC ", new String[] {str_status,str_from,str_to,accountId, "0"});

        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public ArrayList<Betslip> getFavoriteBetslips(ArrayList<String> statuses) {
        ArrayList<Betslip> betslips;
        betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // Same list contract as getBetslipsByStatus: codes, then the from and to dates. The three
        // appended values fill is_favorite = "1", account_id and is_deleted = "0", in the order
        // the placeholders appear in the query.
        int size = statuses.size() - 2;

        statuses.add("1");
        statuses.add(accountId);
        statuses.add("0");
        // A "manual" entry in the list restricts the query to manually inserted betslips.
        String manQ = "";
        if(statuses.contains("manual"))
        {
            statuses.remove("manual");
            manQ = " AND is_manually_inserted = 1";
            size--;
        }

        Cursor betslipCursor = db.rawQuery("SELECT * "+
                "FROM betslips WHERE status IN (" + buildPlaceholders(size) + ") AND DATE(date_placed) BETWEEN ? AND ?" +
                " AND is_favorite=? AND account_id=? AND is_deleted=?"+ manQ +
                " ORDER BY date_placed DESC ", statuses.toArray(new String[statuses.size()]));

        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public ArrayList<Betslip> getBetslipsInRange(ArrayList<String> statuses) {
        ArrayList<Betslip> betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // Same list contract and appended values as getBetslipsByStatus. The query selects the
        // same rows: non-deleted betslips of the listed statuses placed in the date range, newest
        // first.
        int size = statuses.size() - 2;

        statuses.add(accountId);
        statuses.add("0");
        // A "manual" entry in the list restricts the query to manually inserted betslips.
        String manQ = "";
        if(statuses.contains("manual"))
        {
            statuses.remove("manual");
            manQ = " AND is_manually_inserted = 1";
            size--;
        }

        Cursor betslipCursor =
                db.rawQuery("SELECT * "+
                        "FROM betslips WHERE status IN " +
                        "(" + buildPlaceholders(size) + ") AND DATE(date_placed) BETWEEN ? AND ?" +
                        " AND account_id=? AND is_deleted=?"+ manQ +
                        " ORDER BY date_placed DESC ", statuses.toArray(new String[statuses.size()]));
        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public ArrayList<Betslip> searchBetslips(String text) {
        ArrayList<Betslip> betslips;
        betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // Matches the text against any selection's market name, or against the betslip ID without
        // its last three characters; for ID "1234567890ABC" only "1234567890" is searched. Because
        // of the INNER JOIN, betslips without selections are never found. distinct removes repeats
        // when several selections match. A % or _ in the text acts as a LIKE wildcard.
        Cursor cursor = db.rawQuery("SELECT distinct b.* " +
                "FROM betslips b INNER JOIN selections s " +
                "ON b.betslip_id = s.betslip_id WHERE b.account_id = ? AND (s.market_name LIKE ?" +
                " OR substr(b.betslip_id,1,(length(b.betslip_id) - 3)) LIKE ?) AND b.is_deleted = 0" +
                " ORDER BY b.date_placed DESC", new String[]{accountId, "%" + text + "%", "%" + text + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            betslips.add(createBetslip(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return betslips;
    }

    public boolean betslipExists(String betslip_id) {
        // Counts soft-deleted rows too, so a betslip in the deleted list still counts as present
        // for the current account.
        Cursor cursor = readDb.rawQuery("SELECT * FROM betslips WHERE betslip_id=? AND account_id=?", new String[]{betslip_id, accountId});
        boolean res = cursor.getCount() > 0;
        cursor.close();

        return res;
    }

    public Betslip getBetslipByBarCode(String code) {
        Betslip res = null;
        // Not limited to the current account; returns null for an unknown or soft-deleted ID. The
        // Betslip is rebuilt from the stored JSON rather than from the columns, and only
        // is_favorite is taken from the row.
        Cursor cursor = readDb.rawQuery("SELECT * FROM betslips WHERE betslip_id=?  AND is_deleted=?", new String[]{code, "0"});

        if (cursor.moveToFirst()) {
            boolean isFavorite = cursor.getString(cursor.getColumnIndex("is_favorite")).equals("1");
            res = createBetslipFromJson(cursor.getString(cursor.getColumnIndex("json")), isFavorite);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    public Betslip getBetslipByMaltaId(String maltaId) {
        Betslip res = null;
        // malta_id holds the 10-character tail that insertBetslips stores, so the argument must be
        // in that short form. Only the first matching row is used, with no account filter.
        Cursor cursor = readDb.rawQuery("SELECT * FROM betslips WHERE malta_id=?  AND is_deleted=?", new String[]{maltaId, "0"});
        if (cursor.moveToFirst()) {
            boolean isFavorite = cursor.getString(cursor.getColumnIndex("is_favorite")).equals("1");
            res = createBetslipFromJson(cursor.getString(cursor.getColumnIndex("json")), isFavorite);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    // Returns the non-deleted betslips of the current account that contain the given market
    public ArrayList<Betslip> getBetslipsByMarketId(String marketId) {
        ArrayList<Betslip> betslips = new ArrayList<>();
        // Joins the three tables in the WHERE clause. A betslip appears once per link to this
        // market, and the market row must exist for a link to count.
        Cursor betslipCursor = readDb.rawQuery("SELECT b.* FROM markets as m,betslips as b,betslip_market as bm " +
                " WHERE  m.market_id = ? " +
                " AND  b.betslip_id = bm.betslip_id AND  m.market_id = bm.market_id" +
                " AND  b.is_deleted=? AND  b.account_id=?" +
                " ORDER BY bm.betslip_id ASC ", new String[]{marketId, "0", accountId});
        betslipCursor.moveToFirst();

        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public boolean updateBetslips(ArrayList<Betslip> betslips){
        SQLiteDatabase db = writeDb;
        boolean ok = false;
        try {
            // All updates run in one transaction, keyed by bar code and current account. IDs that
            // are not stored create no rows, since update never inserts.
            db.beginTransaction();
            for (Betslip betslip : betslips) {
                ContentValues cv = new ContentValues();
                cv.put("json", betslip.getJsonFile());
                cv.put("is_settled", betslip.getIsSettled());
                cv.put("date_placed", betslip.getAdditionalDetails().getPlacedDate());
                cv.put("stake", betslip.getInvoice().getTotalStake());
                cv.put("max_payout", betslip.getInvoice().getTotalPayout());
                cv.put("status", betslip.getAdditionalDetails().getBetSlipStatusId());
                cv.put("return_amount", betslip.getAdditionalDetails().getReturnAmount());
                // is_manually_inserted is written only when true, so an update never clears a
                // betslip's manual flag.
                if(betslip.getAdditionalDetails().isManuallyInserted()) {
                    cv.put("is_manually_inserted", betslip.getAdditionalDetails().isManuallyInserted());
                }

                if (db.update("betslips", cv, "betslip_id=? AND account_id=?", new String[]{betslip.getInvoice().getBarCode(), accountId}) != -1) {
                    ok = true;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.CreateErrorLog("[updateBetslips] " + e.getMessage());
            ok = false;
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    public boolean restoreBetslips(String[] betslip_ids) {
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 0);
        // Builds one placeholder per ID: n-1 NUL characters each become "?,", and a final "?" is
        // added, so 3 IDs give "?,?,?". An empty array makes new char[-1] throw
        // NegativeArraySizeException, so at least one ID is required. The same construction recurs
        // in the deletes and favorite updates below.
        return db.update("betslips", cv, "betslip_id IN (" + (new String(new char[betslip_ids.length - 1]).replace("\0", "?,")) +
                "?) AND account_id='" + accountId + "'", betslip_ids) != -1;
    }

    public boolean softDeleteBetslips(String[] betslip_ids) {
        for(String bs : betslip_ids)
        {
            // Each ID must name a stored, non-deleted betslip, because the lookup result is used
            // directly. The betslip's page and each of its team pages are removed from the
            // Firebase App Indexing index before the rows are flagged.
            Betslip b = getBetslipByBarCode(bs);
            com.google.firebase.appindexing.FirebaseAppIndex.getInstance().remove(b.getURL());

            for(String team : b.getTeams())
            {
                // The team URL combines the full Malta ID from the parsed invoice with a team name
                // from getTeams, which createBetslipFromJson filled through setTeams.
                String url = "http://betslips.example/betslip/malta/" + b.getInvoice().getMaltaId() + "/team/" + team;
                com.google.firebase.appindexing.FirebaseAppIndex.getInstance().remove(url);
            }
        }

        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        // Deleting also clears the favorite flag, so restoreBetslips brings a betslip back as not
        // favorite.
        cv.put("is_deleted", 1);
        cv.put("is_favorite", 0);
        return db.update("betslips", cv, "betslip_id IN (" + (new String(new char[betslip_ids.length - 1]).replace("\0", "?,")) +
                "?) AND account_id='" + accountId + "'", betslip_ids) != -1;
    }

    public boolean deleteBetslipsById(String[] betslip_ids) {
        SQLiteDatabase db = writeDb;

        // A hard delete limited to the current account. Selections and links are removed only when
        // at least one betslip row went, and deleteBetslipMarkets then prunes the markets left
        // without a link.
        int deletedRows = db.delete("betslips", "betslip_id IN (" + (new String(new char[betslip_ids.length - 1]).replace("\0", "?,")) +
                "?) AND account_id='" + accountId + "'", betslip_ids);
        if(deletedRows > 0) {
            // With foreign keys unenforced nothing cascades, so the selections are deleted
            // explicitly.
            db.delete("selections", "betslip_id IN (" + (new String(new char[betslip_ids.length - 1]).replace("\0", "?,")) +
                    "?) AND account_id='" + accountId + "'", betslip_ids);
            deleteBetslipMarkets(betslip_ids); // Removes the betslips' market links and the markets no longer kept.
        }
        return deletedRows >= 0;
    }

    public ArrayList<Betslip> getDeletedBetslips(ArrayList<String> statuses) {
        ArrayList<Betslip> betslips = new ArrayList<>();
        SQLiteDatabase db = readDb;
        // Same list contract as getBetslipsByStatus, but the appended "1" fills is_deleted, so
        // only soft-deleted betslips return. The account ID comes last, matching the placeholder
        // order.
        int size = statuses.size() - 2;

        statuses.add("1");
        statuses.add(accountId);

        // A "manual" entry in the list restricts the query to manually inserted betslips.
        String manQ = "";
        if(statuses.contains("manual"))
        {
            statuses.remove("manual");
            manQ = " AND is_manually_inserted = 1";
            size--;
        }

        Cursor betslipCursor =
                db.rawQuery("SELECT * "+
                        "FROM betslips WHERE status IN " +
                        "(" + buildPlaceholders(size) + ") AND DATE(date_placed) BETWEEN ? AND ?" +
                        " AND is_deleted=? AND account_id=?"+ manQ +
                        " ORDER BY date_placed DESC ", statuses.toArray(new String[statuses.size()]));
        betslipCursor.moveToFirst();
        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    public void markBetslipsFavorite(String[] ids) {
        // Sets the flag for the listed IDs of the current account. At least one ID is required, as
        // in the other IN builders, and the affected row count is discarded.
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("is_favorite", 1);
        db.update("betslips", cv, "betslip_id IN (" +
                new String(new char[ids.length - 1]).replace("\0", "?,") +
                "?) AND account_id='" + accountId + "'", ids);
    }


    public void unmarkBetslipsFavorite(String[] ids) {
        // Clears the flag for the listed IDs of the current account; same non-empty requirement as
        // markBetslipsFavorite.
        SQLiteDatabase db = writeDb;
        ContentValues cv = new ContentValues();
        cv.put("is_favorite", 0);
        db.update("betslips", cv, "betslip_id IN (" +
                new String(new char[ids.length - 1]).replace("\0", "?,") +
                "?) AND account_id= '" + accountId + "'", ids);
    }

    public boolean isBetslipFavorite(String ID) {
        // False when no row matches the current account and ID. Deleted betslips are included in
        // the lookup, but soft delete already set their flag to 0.
        int isFavorite = 0;
        Cursor cursor =
                readDb.rawQuery("SELECT is_favorite" +
                        " FROM betslips WHERE account_id= ? AND betslip_id= ?", new String[]{accountId, ID});
        if (cursor.moveToFirst()) {
            isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isFavorite == 1;
    }

    public boolean isBetslipManuallyInserted(String ID) {
        // False when no row matches the current account and ID.
        int isManuallyInserted = 0;
        Cursor cursor =
                readDb.rawQuery("SELECT is_manually_inserted" +
                        " FROM betslips WHERE account_id= ? AND betslip_id= ?", new String[]{accountId, ID});
        if (cursor.moveToFirst()) {
            isManuallyInserted = cursor.getInt(cursor.getColumnIndex("is_manually_inserted"));
        }
        cursor.close();

        return isManuallyInserted == 1;
    }

    public String getMaltaId(String ID) {
        // Returns the stored 10-character Malta ID, or an empty string when no row matches.
        String maltaId = "";
        Cursor cursor =
                readDb.rawQuery("SELECT malta_id" +
                        " FROM betslips WHERE account_id= ? AND betslip_id= ?", new String[]{accountId, ID});
        if (cursor.moveToFirst()) {
            maltaId = cursor.getString(cursor.getColumnIndex("malta_id"));
        }
        cursor.close();

        return maltaId;
    }

    public ArrayList<Betslip> getManualBetslips() {
        ArrayList<Betslip> betslips = new ArrayList<>();
        // Includes soft-deleted betslips, as the query has no is_deleted term, and sets no row
        // order.
        Cursor betslipCursor = readDb.rawQuery("SELECT * " +
                " FROM betslips WHERE is_manually_inserted = ?  AND account_id= ?", new String[]{"1", accountId});
        betslipCursor.moveToFirst();

        while (!betslipCursor.isAfterLast()) {
            betslips.add(createBetslip(betslipCursor));
            betslipCursor.moveToNext();
        }
        betslipCursor.close();

        return betslips;
    }

    // Builds a betslip from the current row of a betslips cursor
    private Betslip createBetslip(Cursor cursor) {
        // Builds the betslip from the columns rather than the JSON: only the invoice, status,
        // amounts and manual flag are set, and the JSON text is attached unparsed. Selections come
        // from a separate query per betslip. The stored status must be a BetslipStatus code,
        // because the constant looked up below is used at once.
        Betslip res = new Betslip();

        int status_id = cursor.getInt(cursor.getColumnIndex("status"));
        BetslipStatus bs = getStatusByCode(status_id);

        AdditionalDetail ad = new AdditionalDetail();
        ad.setReturnAmount(cursor.getDouble(cursor.getColumnIndex("return_amount")));
        ad.setBetSlipStatusId(status_id);
        ad.setManuallyInserted(cursor.getInt(cursor.getColumnIndex("is_manually_inserted")) == 1);

        Invoice iv = new Invoice();
        iv.setBarCode(cursor.getString(cursor.getColumnIndex("betslip_id")));
        iv.setMaltaId(cursor.getString(cursor.getColumnIndex("malta_id")));
        iv.setTotalStake(cursor.getDouble(cursor.getColumnIndex("stake")));
        iv.setTotalPayout(cursor.getDouble(cursor.getColumnIndex("max_payout")));
        iv.setEBetslipDate(cursor.getString(cursor.getColumnIndex("date_placed")));

        res.setJsonFile(cursor.getString(cursor.getColumnIndex("json")));
        // is_favorite is read as text and compared to "1"; SQLite returns the INTEGER 1 as the
        // string "1".
        res.setFavorite(cursor.getString(cursor.getColumnIndex("is_favorite")).equals("1"));
        res.setAdditionalDetails(ad);
        res.setInvoice(iv);
        // The constant's name, for example "LOST" for code 20, picks the icon, and the resource ID
        // is kept as a string.
        res.setIcon(String.valueOf(getStatusIcon(bs.toString())));
        res.setSelections(getSelections(iv.getBarCode()));

        return res;
    }

    // Parses a betslip from its stored JSON
    private Betslip createBetslipFromJson(String json, boolean isFavorite) {
        Gson jsonParser = new Gson();
        // Gson fills the Betslip from the JSON stored at insert time. The favorite flag from the
        // row then overrides whatever the JSON held, and setTeams fills the team list that
        // softDeleteBetslips reads.
        Betslip res = jsonParser.fromJson(json, Betslip.class);
        BetslipStatus bs = getStatusByCode(res.getAdditionalDetails().getBetSlipStatusId());
        res.setFavorite(isFavorite);

        res.setIcon(String.valueOf(getStatusIcon(bs.toString())));
        res.setTeams();

        return res;
    }

    private void createBetslipsTable(SQLiteDatabase sqLiteDatabase) {

        // betslip_id alone is the primary key even though rows also carry account_id, so a bar
        // code can be stored for one account only. is_deleted and is_favorite start at 0.
        sqLiteDatabase.execSQL("CREATE TABLE betslips (" +
                "betslip_id TEXT PRIMARY KEY," +
                "malta_id TEXT NOT NULL," +
                "json TEXT NOT NULL," +
                "stake REAL NOT NULL," +
                "max_payout REAL NOT NULL," +
                "return_amount REAL NOT NULL," +
                "date_placed TEXT NOT NULL," +
                "is_settled INTEGER NOT NULL," +
                "account_id TEXT NOT NULL," +
                "is_manually_inserted INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "is_deleted INTEGER DEFAULT 0," +
                "is_favorite INTEGER DEFAULT 0" +
                ")"
        );
    }

    // Functions Used for the SELECTIONS Table
    private void createSelectionsTable(SQLiteDatabase sqLiteDatabase) {

        // Rows link to betslips only through betslip_id and account_id; no column ties a selection
        // to a markets row.
        sqLiteDatabase.execSQL("CREATE TABLE selections(" +
                "selection_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "betslip_id TEXT NOT NULL," +
                "market_name TEXT NOT NULL," +
                "account_id TEXT NOT NULL," +
                " FOREIGN KEY (betslip_id) REFERENCES betslips(betslip_id)" +
                ")"

        );
    }

    private Selection[] getSelections(String betslip_id) {
        ArrayList<Selection> selections = new ArrayList<>();
        // Returns an array that is empty when the betslip has no selections; each Selection
        // carries only its market name.
        Cursor selectionCursor = readDb.rawQuery("SELECT * FROM selections WHERE betslip_id=? AND account_id=?", new String[]{betslip_id, accountId});

        selectionCursor.moveToFirst();
        while(!selectionCursor.isAfterLast()) {
            Selection selection = new Selection();
            selection.setMarketName(selectionCursor.getString(selectionCursor.getColumnIndex("market_name")));
            selections.add(selection);
            selectionCursor.moveToNext();
        }
        selectionCursor.close();

        return selections.toArray(new Selection[selections.size()]);
    }

    // Function used for the MARKETS Table

    // Function which first creates the MARKETS table inside the internal data
    private void createMarketsTable(SQLiteDatabase sqLiteDatabase) {

        // The table has no account_id, so markets are shared by all accounts, and which account
        // wants them comes through betslip_market, followed_leagues and followed_teams. start_date
        // has to be in a format SQLite date functions parse, because the queries filter with
        // DATE() and datetime().
        sqLiteDatabase.execSQL("CREATE TABLE markets (" +
                "market_id INTEGER PRIMARY KEY," +
                "short_id INTEGER NOT NULL," +
                "betradar_id INTEGER NOT NULL," +
                "start_date TEXT NOT NULL," +
                "end_date TEXT," +
                "sport_id INTEGER NOT NULL," +
                "sport_translation_id INTEGER NOT NULL," +
                "sport_name TEXT NOT NULL," +
                "sport_type_id INTEGER NOT NULL,"+
                "category_id INTEGER NOT NULL," +
                "category_translation_id INTEGER NOT NULL," +
                "category_name TEXT NOT NULL," +
                "tournament_id INTEGER NOT NULL," +
                "tournament_translation_id INTEGER NOT NULL," +
                "tournament_name TEXT NOT NULL," +
                "competitor1_name TEXT NOT NULL," +
                "competitor2_name TEXT NOT NULL," +
                "competitor1_translation_id INTEGER NOT NULL," +
                "competitor2_translation_id INTEGER NOT NULL," +
                "competitor1_crest_url TEXT NOT NULL," +
                "competitor2_crest_url TEXT NOT NULL," +
                "category_image_url TEXT NOT NULL," +
                "coupon_id INTEGER NOT NULL," +
                "status_code INTEGER NOT NULL," +
                "status_id INTEGER NOT NULL," +
                "will_go_live INTEGER NOT NULL," +
                "is_live INTEGER NOT NULL," +
                "is_played INTEGER NOT NULL," +
                "is_outright INTEGER NOT NULL," +
                "site_id INTEGER NOT NULL," +
                "has_hrdr INTEGER NOT NULL," +
                "market_name TEXT NOT NULL," +
                "market_translation_id INTEGER NOT NULL," +
                "event_count INTEGER NOT NULL," +
                "match_info TEXT ," +
                "match_result TEXT ," +
                "event_items TEXT ," +
                "minute INTEGER NOT NULL," +
                "extension_data TEXT," +
                "is_favorite INTEGER DEFAULT 0," +
                "date_modified TEXT," +
                "is_deleted INTEGER DEFAULT 0" +
                ")"
        );
    }

    private Market createMarket(Cursor cursor) {
        // Copies the columns into a Market, turning the 0/1 flag columns into booleans, then calls
        // the four derived setters once all fields are set. coupon_id, event_items,
        // extension_data, is_favorite and is_deleted are not read.
        Market m = new Market();
        m.setMarket_Id(cursor.getInt(cursor.getColumnIndex("market_id")));
        m.setShort_Id(cursor.getInt(cursor.getColumnIndex("short_id")));
        m.setBetradar_Id(cursor.getInt(cursor.getColumnIndex("betradar_id")));
        m.setStart_Date(cursor.getString(cursor.getColumnIndex("start_date")));
        m.setSport_Translation_Id(cursor.getInt(cursor.getColumnIndex("sport_translation_id")));
        m.setSport_Id(cursor.getInt(cursor.getColumnIndex("sport_id")));
        m.setSportName(cursor.getString(cursor.getColumnIndex("sport_name")));
        m.setSport_Type_Id(cursor.getInt(cursor.getColumnIndex("sport_type_id")));
        m.setCategory_Id(cursor.getInt(cursor.getColumnIndex("category_id")));
        m.setCategory_Translation_Id(cursor.getInt(cursor.getColumnIndex("category_translation_id")));
        m.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        m.setTournament_Id(cursor.getInt(cursor.getColumnIndex("tournament_id")));
        m.setTournament_Translation_Id(cursor.getInt(cursor.getColumnIndex("tournament_translation_id")));
        m.setTournamentName(cursor.getString(cursor.getColumnIndex("tournament_name")));
        m.setCompetitor1Name(cursor.getString(cursor.getColumnIndex("competitor1_name")));
        m.setCompetitor2Name(cursor.getString(cursor.getColumnIndex("competitor2_name")));
        m.setCompetitor1TranslationId(cursor.getInt(cursor.getColumnIndex("competitor1_translation_id")));
        m.setCompetitor2TranslationId(cursor.getInt(cursor.getColumnIndex("competitor2_translation_id")));
        m.setCompetitor1CrestUrl(cursor.getString(cursor.getColumnIndex("competitor1_crest_url")));
        m.setCompetitor2CrestUrl(cursor.getString(cursor.getColumnIndex("competitor2_crest_url")));
        m.setCategoryImageUrl(cursor.getString(cursor.getColumnIndex("category_image_url")));
        m.setStatus_Code(cursor.getInt(cursor.getColumnIndex("status_code")));
        m.setStatus_Id(cursor.getInt(cursor.getColumnIndex("status_id")));
        m.setWill_Go_Live(cursor.getInt(cursor.getColumnIndex("will_go_live"))==1);
        m.setIs_Live(cursor.getInt(cursor.getColumnIndex("is_live"))==1);
        m.setIs_Outright(cursor.getInt(cursor.getColumnIndex("is_outright"))==1);
        m.setSite_Id(cursor.getInt(cursor.getColumnIndex("site_id")));
        m.setHas_HRDR(cursor.getInt(cursor.getColumnIndex("has_hrdr"))==1);
        m.setMarketName(cursor.getString(cursor.getColumnIndex("market_name")));
        m.setMarket_Translation_Id(cursor.getInt(cursor.getColumnIndex("market_translation_id")));
        m.setEvent_Count(cursor.getInt(cursor.getColumnIndex("event_count")));
        m.setMatch_Info(cursor.getString(cursor.getColumnIndex("match_info")));
        m.setMatch_Results(cursor.getString(cursor.getColumnIndex("match_result")));
        m.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
        m.setPlayed(cursor.getInt(cursor.getColumnIndex("is_played"))==1);
        m.setEnd_Date( cursor.getString(cursor.getColumnIndex("end_date")));
        m.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
        m.setStartTime();
        m.setTitle();
        m.setMatchResults();
        m.setMatchInfo();
        return m;
    }

    public boolean insertMarkets(ArrayList<Market> markets, HashMap<String, ArrayList<String>> betslipIdsByMarket) {
        SQLiteDatabase db = writeDb;
        boolean ok = true;

        try {
            // Markets and their links are written in one transaction. The widget is refreshed
            // after endTransaction, when the rows are already committed or rolled back.
            db.beginTransaction();

            for (Market m : markets) {

                // Only markets of sport type 2 are stored
                if (m.getSport_Type_Id() == 2){
                    // Markets of other sport types are neither stored nor linked, so map entries
                    // for them are ignored.
                    ContentValues cv = new ContentValues();
                    cv.put("market_id", m.getMarket_Id());
                    cv.put("short_id", m.getShort_Id());
                    cv.put("betradar_id", m.getBetradar_Id());
                    // The stored start_date is what DATE(), datetime() and ORDER BY read later.
                    cv.put("start_date", FormatUtils.formatMatchStart(m.getStart_Date()));
                    cv.put("sport_translation_id", m.getSport_Translation_Id());
                    cv.put("sport_name", m.getSportName());
                    cv.put("sport_id", m.getSport_Id());
                    cv.put("sport_type_id", m.getSport_Type_Id());
                    cv.put("category_id", m.getCategory_Id());
                    cv.put("category_translation_id", m.getCategory_Translation_Id());
                    cv.put("category_name", m.getCategoryName());
                    cv.put("tournament_id", m.getTournament_Id());
                    cv.put("tournament_translation_id", m.getTournament_Translation_Id());
                    cv.put("tournament_name", m.getTournamentName());
                    cv.put("competitor1_name", m.getCompetitor1Name());
                    cv.put("competitor2_name", m.getCompetitor2Name());
                    cv.put("competitor1_translation_id", m.getCompetitor1TranslationId());
                    cv.put("competitor2_translation_id", m.getCompetitor2TranslationId());
                    cv.put("competitor1_crest_url", m.getCompetitor1CrestUrl());
                    cv.put("competitor2_crest_url", m.getCompetitor2CrestUrl());
                    cv.put("category_image_url", m.getCategoryImageUrl());
                    cv.put("coupon_id", m.getCoupon_Id());
                    cv.put("status_code", m.getStatus_Code());
                    cv.put("status_id", m.getStatus_Id());
                    cv.put("will_go_live", m.isWill_Go_Live());
                    cv.put("is_live", m.is_Live());
                    cv.put("is_outright", m.is_Outright());
                    cv.put("site_id", m.getSite_Id());
                    cv.put("has_hrdr", m.isHas_HRDR());
                    cv.put("market_name", m.getMarketName());
                    cv.put("market_translation_id", m.getMarket_Translation_Id());
                    cv.put("event_count", m.getEvent_Count());
                    cv.put("match_info", m.getMatch_Info());
                    cv.put("match_result", m.getMatch_Results());
                    // event_items and extension_data are always written as NULL.
                    cv.put("event_items", (byte[])null);
                    cv.put("minute", m.getMinute());
                    cv.put("extension_data", (byte[])null);
                    m.setMatchResults();
                    m.setMatchInfo();
                    cv.put("is_played", m.isPlayed());
                    cv.put("end_date", m.getEnd_Date());
                    cv.put("date_modified", FormatUtils.currentDateTime());

                    String marketId = String.valueOf(m.getMarket_Id());
                    // An already stored market is not updated here, since its changes come through
                    // updateMarkets. Only its new links are added below.
                    if (!marketExists(marketId)) {
                        try {
                            db.insert("markets", null, cv);
                        } catch (Exception e) {
                            MyLog.CreateErrorLog("[insertMarket] " + e.getMessage());
                            ok = false;
                        }
                    }
                    // Links are added for existing markets too. Once an insert has failed, ok
                    // stays false, and links for all later markets in this call are skipped.
                    if (ok && betslipIdsByMarket.containsKey(marketId)) {
                        insertBetslipMarkets(marketId, betslipIdsByMarket.get(marketId));
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            insertLog(MyLog.CreateErrorLog("[Insert Markets DB] " + e.getMessage()));
        }finally {
            db.endTransaction();
            // The widget refresh runs after the transaction ends, whether it committed or rolled
            // back.
            if (MyMatchesAppWidgetProvider.getInstance() != null) {
                MyMatchesAppWidgetProvider.getInstance().refresh();
            }
        }
        return ok;
    }

    public boolean insertFavoriteMarkets(ArrayList<Market> markets, GetLeagueOrTeamRequest.eApplicationObjectType objectType) {
        SQLiteDatabase db = writeDb;
        boolean ok = true;
        ArrayList<String> marketsUpdate = new ArrayList<>();

        try {
            // Works like insertMarkets, but it also skips outright markets, marks rows as favorite
            // and adds no betslip links. end_date is not written, so a new row's end date stays
            // NULL.
            db.beginTransaction();

            for (Market m : markets) {

                // Only non-outright markets of sport type 2 are stored
                if (m.getSport_Type_Id() == 2 && !m.is_Outright()){
                    marketsUpdate.add(String.valueOf(m.getMarket_Id()));
                    ContentValues cv = new ContentValues();
                    cv.put("market_id", m.getMarket_Id());
                    cv.put("short_id", m.getShort_Id());
                    cv.put("betradar_id", m.getBetradar_Id());
                    cv.put("start_date", FormatUtils.formatMatchStart(m.getStart_Date()));
                    cv.put("sport_translation_id", m.getSport_Translation_Id());
                    cv.put("sport_name", m.getSportName());
                    cv.put("sport_id", m.getSport_Id());
                    cv.put("sport_type_id", m.getSport_Type_Id());
                    cv.put("category_id", m.getCategory_Id());
                    cv.put("category_translation_id", m.getCategory_Translation_Id());
                    cv.put("category_name", m.getCategoryName());
                    cv.put("tournament_id", m.getTournament_Id());
                    cv.put("tournament_translation_id", m.getTournament_Translation_Id());
                    cv.put("tournament_name", m.getTournamentName());
                    cv.put("competitor1_name", m.getCompetitor1Name());
                    cv.put("competitor2_name", m.getCompetitor2Name());
                    cv.put("competitor1_translation_id", m.getCompetitor1TranslationId());
                    cv.put("competitor2_translation_id", m.getCompetitor2TranslationId());
                    cv.put("competitor1_crest_url", m.getCompetitor1CrestUrl());
                    cv.put("competitor2_crest_url", m.getCompetitor2CrestUrl());
                    cv.put("category_image_url", m.getCategoryImageUrl());
                    cv.put("coupon_id", m.getCoupon_Id());
                    cv.put("status_code", m.getStatus_Code());
                    cv.put("status_id", m.getStatus_Id());
                    cv.put("will_go_live", m.isWill_Go_Live());
                    cv.put("is_live", m.is_Live());
                    cv.put("is_outright", m.is_Outright());
                    cv.put("site_id", m.getSite_Id());
                    cv.put("has_hrdr", m.isHas_HRDR());
                    cv.put("market_name", m.getMarketName());
                    cv.put("market_translation_id", m.getMarket_Translation_Id());
                    cv.put("event_count", m.getEvent_Count());
                    cv.put("match_info", m.getMatch_Info());
                    cv.put("match_result", m.getMatch_Results());
                    cv.put("event_items", (byte[])null);
                    cv.put("minute", m.getMinute());
                    cv.put("extension_data", (byte[])null);
                    m.setMatchResults();
                    m.setMatchInfo();
                    cv.put("is_played", m.isPlayed());

                    cv.put("is_favorite", 1);
                    cv.put("date_modified", FormatUtils.currentDateTime());

                    String marketId = String.valueOf(m.getMarket_Id());
                    if (!marketExists(marketId)) {
                        try {
                            db.insert("markets", null, cv);
                        } catch (Exception e) {
                            MyLog.CreateErrorLog("[insertFavoriteMarket] " + e.getMessage());
                            ok = false;
                        }
                    }else {
                        ContentValues cvu = new ContentValues();
                        cvu.put("is_favorite", 1);
                        db.update("markets", cvu, "market_id =? ", new String[]{marketId});
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            insertLog(MyLog.CreateErrorLog("[Insert Favorite Markets DB] " + e.getMessage()));
        }finally {
            db.endTransaction();
            if (MyMatchesAppWidgetProvider.getInstance() != null) {
                MyMatchesAppWidgetProvider.getInstance().refresh();
            }
        }
        return ok;
    }

    // Updates the live state of the stored markets by their id
    public boolean updateMarkets(ArrayList<Market> markets) {
        SQLiteDatabase db = writeDb;
        boolean ok = false;
        try {
            // Updates only the live-state columns of stored rows, keyed by market ID, in one
            // transaction; markets not in the table are not added. The widget is not refreshed
            // here.
            db.beginTransaction();
            for (Market m : markets) {
                ContentValues cv = new ContentValues();
                cv.put("start_date", FormatUtils.formatMatchStart(m.getStart_Date()));
                cv.put("status_id", m.getStatus_Id());
                cv.put("is_live", m.is_Live());
                cv.put("minute", m.getMinute());
                cv.put("match_result", m.getMatch_Results());
                cv.put("match_info", m.getMatch_Info());
                m.setMatchResults();
                m.setMatchInfo();
                // A null end date leaves the stored one in place, so an end time once recorded is
                // not erased by later updates.
                if(m.getEnd_Date() != null) {
                    cv.put("end_date", m.getEnd_Date());
                }
                cv.put("is_played", m.isPlayed());
                cv.put("date_modified", FormatUtils.currentDateTime());

                if (db.update("markets", cv, "market_id=?", new String[]{String.valueOf(m.getMarket_Id())}) != -1) {
                    ok = true;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            insertLog(MyLog.CreateErrorLog("[Update Markets DB] " + e.getMessage()));
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    public Market getMarketById(String ID) {
        Market m = null;
        // market_id is the primary key, so at most one row returns; the result is null when the
        // market is not stored.
        Cursor cursor = readDb.rawQuery("SELECT * FROM markets WHERE market_id =? ", new String[]{ID});

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            m = createMarket(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return m;
    }

    // Returns ids of markets starting within 5 minutes that have not ended more than 30 minutes ago
    public ArrayList<Long> getCurrentMarketIds() {
        ArrayList<Long> marketIds = new ArrayList<>();
        // Both bounds use local time, so stored dates must be local too. At 15:00 local time, a
        // market starting at 15:04 with no end date is included, one starting at 15:06 is not, and
        // one that ended at 14:20 is dropped. The query is not limited to the current account.
        Cursor marketCursor = readDb.rawQuery("SELECT market_id FROM markets" +
                " WHERE datetime(start_date) < datetime('now','localtime','+5 minutes')" +
                " AND (end_date IS NULL OR end_date > datetime('now','localtime','-30 minutes'))" +
                " ORDER BY start_date ASC ", null);

        marketCursor.moveToFirst();
        while (!marketCursor.isAfterLast()) {
            marketIds.add(Long.valueOf(marketCursor.getString(marketCursor.getColumnIndex("market_id"))));
            marketCursor.moveToNext();
        }
        marketCursor.close();

        return marketIds;
    }

    public ArrayList<Market> getMarketsForDates(String dateFrom, boolean playedFilter) {
        ArrayList<Market> markets = new ArrayList<>();
        String query;
        String playedQuery = "";
        if (playedFilter) {
            playedQuery = " AND  m.is_played = 1 ";
        }

        // Unites three sets of markets starting on the day: those linked to the current account's
        // non-deleted betslips, those in a followed league, and those where either competitor is a
        // followed team. UNION removes identical rows, so a market found in more than one set
        // appears once. The bare account_id in the second and third parts resolves to the followed
        // table, as markets has no such column.
        query ="SELECT DISTINCT m.* " +
                "FROM markets as m INNER JOIN betslip_market as bm ON bm.market_id= m.market_id " +
                "INNER JOIN betslips as b ON b.betslip_id = bm.betslip_id " +
                "AND b.is_deleted= ? AND  b.account_id= ? " +
                "WHERE DATE( m.start_date) BETWEEN ? AND ?" +
                playedQuery+
                " UNION " +
                " SELECT DISTINCT m.* " +
                " FROM markets as m " +
                " INNER JOIN followed_leagues as fl " +
                " ON fl.league_id = m.tournament_id AND account_id =? " +
                " WHERE DATE(start_date) BETWEEN ? AND ?" + playedQuery +
                " UNION " +
                " SELECT DISTINCT m.* " +
                " FROM markets as m " +
                " INNER JOIN followed_teams as ft " +
                " ON (ft.translation_id = m.competitor1_translation_id OR ft.translation_id = m.competitor2_translation_id) AND account_id =? " +
                " WHERE DATE(start_date) BETWEEN ? AND ?" + playedQuery +
                " ORDER BY m.start_date ASC ";


        // Ten arguments in placeholder order: is_deleted "0", the account ID and the date pair for
        // the first part, then the account ID and the date pair for each of the other two.
        Cursor marketCursor = readDb.rawQuery(query,
                new String[]{"0",accountId,dateFrom, dateFrom, accountId, dateFrom, dateFrom, accountId, dateFrom,dateFrom});

        marketCursor.moveToFirst();
        while (!marketCursor.isAfterLast()) {
            markets.add(createMarket(marketCursor));
            marketCursor.moveToNext();
        }
        marketCursor.close();

        return markets;
    }

    public ArrayList<Market> getFollowedMarkets(String dateFrom, boolean playedFilter) {
        ArrayList<Market> markets = new ArrayList<>();
        String playedQuery = "";
        if (playedFilter) {
            playedQuery = " AND  m.is_played = 1 ";
        }

        // Unlike getMarketsForDates, this uses LEFT JOINs with no DISTINCT, so a market gets one
        // row per matching combination of betslip, league and team rows. A market linked to two of
        // the account's non-deleted betslips comes back twice, each copy carrying one betslip_id.
        // The final AND keeps markets matched by at least one of the three joins.
        Cursor marketCursor = readDb.rawQuery("SELECT m.*,b.betslip_id FROM markets as m " +
                "LEFT JOIN betslip_market as bm ON bm.market_id= m.market_id " +
                "LEFT JOIN betslips as b ON b.betslip_id= bm.betslip_id " +
                "AND  b.is_deleted=? AND  b.account_id=? " +
                "LEFT JOIN followed_leagues as fl  ON fl.league_id = m.tournament_id " +
                "AND  fl.account_id=? " +
                "LEFT JOIN followed_teams as ft " +
                " ON (ft.translation_id = m.competitor1_translation_id OR ft.translation_id = m.competitor2_translation_id) AND  ft.account_id=? " +
                "WHERE DATE( m.start_date) BETWEEN ? AND ?" +
                " AND (b.betslip_id IS NOT NULL OR fl.account_id IS NOT NULL OR ft.account_id IS NOT NULL)"+
                playedQuery+ " ORDER BY m.start_date ASC ", new String[]{"0",accountId,accountId,accountId,dateFrom,dateFrom});

        marketCursor.moveToFirst();
        while (!marketCursor.isAfterLast()) {
            Market m = createMarket(marketCursor);
            // betslip_id comes from the joined betslips table and is null when the row was kept
            // only through a followed league or team.
            m.setBetslipId(marketCursor.getString(marketCursor.getColumnIndex("betslip_id")));
            markets.add(m);
            marketCursor.moveToNext();
        }
        marketCursor.close();

        return markets;
    }

    public ArrayList<Market> getFavoriteMarkets(String dateFrom) {
        ArrayList<Market> markets = new ArrayList<>();
        String query;

        // Returns favorite markets on the day that are in a followed league or involve a followed
        // team of the current account, united so each row appears once. is_favorite and is_deleted
        // are unqualified, but only markets has those columns.
        query="SELECT DISTINCT m.* " +
                " FROM markets as m " +
                " INNER JOIN followed_leagues as fl " +
                " ON fl.league_id = m.tournament_id AND account_id =? " +
                " WHERE DATE(start_date) BETWEEN ? AND ?" +
                " AND is_favorite=? AND is_deleted=0" +
                " UNION " +
                " SELECT DISTINCT m.* " +
                " FROM markets as m " +
                " INNER JOIN followed_teams as ft " +
                " ON (ft.translation_id = m.competitor1_translation_id OR ft.translation_id = m.competitor2_translation_id) AND account_id =? " +
                " WHERE DATE(start_date) BETWEEN ? AND ?" +
                " AND is_favorite=?" +
                " ORDER BY start_date ASC ";

        // Eight arguments: the account ID, the date pair and "1" for the league part, then the
        // same four values for the team part.
        Cursor marketCursor = readDb.rawQuery(query, new String[]{accountId,dateFrom, dateFrom,"1",accountId, dateFrom, dateFrom,"1"});

        marketCursor.moveToFirst();
        while (!marketCursor.isAfterLast()) {
            markets.add(createMarket(marketCursor));
            marketCursor.moveToNext();
        }
        marketCursor.close();

        return markets;
    }

    // Removes all markets except the given ones; with no ids every market is removed
    private boolean deleteMarketsNotIn(String[] marketIds) {
        // Returns false when no row was removed, including when all stored markets are in the
        // list. For example, {"5", "9"} builds market_id NOT IN (?,?). The caller must pass the
        // full set of markets to keep, because nothing else protects any market here.
        SQLiteDatabase db = writeDb;
        boolean ok = true;
        if(marketIds.length == 0)
        {
            // "1" as the WHERE clause matches all rows. delete returns the number removed, so an
            // empty table gives false.
            if(db.delete("markets", "1", null) <= 0)
            {
                ok = false;
            }
        } else {
            String inp = "market_id NOT IN (" + (new String(new char[marketIds.length - 1]).replace("\0", "?,")) + "?)";
            if (db.delete("markets", inp, marketIds) <= 0) {
                ok = false;
            }
        }
        return ok;
    }

    // Removes markets of the given competitors that are not linked to a betslip or a followed league.
    private void deleteMarketsByCompetitorTranslation(String[] translationIds) {
        // Runs two deletes, one per competitor slot, binding the same IDs each time. A market
        // survives if it has a betslip link or its tournament is in followed_leagues; the
        // subqueries have no account filter, so links and follows from any account count. At least
        // one ID is required.
        SQLiteDatabase db=writeDb;
        String input = "competitor1_translation_id IN (" +
                (new String(new char[translationIds.length - 1]).replace("\0", "?,")) +
                "?) AND market_id NOT IN (SELECT market_id FROM betslip_market)"
                + " AND tournament_id NOT IN (SELECT league_id FROM followed_leagues)";
        db.delete("markets", input, translationIds);
        String inp = "competitor2_translation_id IN (" +
                (new String(new char[translationIds.length - 1]).replace("\0", "?,")) +
                "?) AND market_id NOT IN (SELECT market_id FROM betslip_market)"
                + " AND tournament_id NOT IN (SELECT league_id FROM followed_leagues)";
        db.delete("markets", inp, translationIds);

    }

    // Removes markets of the given tournaments that are not linked to a betslip or a followed team.
    private void deleteMarketsByTournament(String[] tournamentIds) {
        // A market in a listed tournament survives if a betslip links it or either competitor is
        // in followed_teams. Links and follows from any account count, since the subqueries have
        // no account filter. At least one ID is required.
        SQLiteDatabase db = writeDb;
        String input="tournament_id IN (" +
                (new String(new char[tournamentIds.length - 1]).replace("\0", "?,")) +
                "?) AND market_id NOT IN (SELECT market_id FROM betslip_market)" +
                " AND competitor1_translation_id NOT IN (SELECT translation_id FROM followed_teams)" +
                " AND competitor2_translation_id NOT IN (SELECT translation_id FROM followed_teams)";

        db.delete("markets", input, tournamentIds);
    }

    // Checks whether a market is already stored in the database
    private boolean marketExists(String market_id) {
        // Counts rows regardless of is_deleted, and markets have no account column.
        Cursor cursor = readDb.rawQuery("SELECT * FROM markets WHERE market_id=?", new String[]{market_id});

        boolean res = cursor.getCount() > 0;
        cursor.close();

        return res;
    }


    // Function used for the BETSLIP_MARKETS Table
    private void createBetslipMarketTable(SQLiteDatabase sqLiteDatabase) {

        // The composite primary key allows each market and betslip pair once. insertBetslipMarkets
        // checks first, so a repeated pair is skipped rather than tried.
        sqLiteDatabase.execSQL("CREATE TABLE betslip_market (" +
                "market_id INTEGER NOT NULL," +
                "betslip_id TEXT NOT NULL," +
                " PRIMARY KEY (market_id,betslip_id)" +
                " FOREIGN KEY (betslip_id) REFERENCES betslips(betslip_id)" +
                " FOREIGN KEY (market_id) REFERENCES markets(market_id)" +
                ")"
        );
    }

    private boolean insertBetslipMarkets(String market_id, ArrayList<String> betslip_ids) {
        boolean ok = true;
        // Uses writeDb directly, the connection on which insertMarkets has its transaction open. A
        // failed insert makes the result false, but the remaining IDs are still tried.
        for (String id : betslip_ids) {
            if (hasBetslipMarket(id, market_id)) {
                continue;
            }

            ContentValues cv = new ContentValues();
            cv.put("betslip_id", id);
            cv.put("market_id", market_id);

            try {
                writeDb.insert("betslip_market", null, cv);
            } catch (Exception e) {
                MyLog.CreateErrorLog("[insertBetslipMarkets] " + e.getMessage());
                ok = false;
            }
        }
        return ok;
    }

    private boolean deleteBetslipMarkets(String[] betslip_ids) {
        // Removes the links first, so the kept set read next no longer counts markets that were
        // linked only to these betslips.
        int deletedRows = writeDb.delete("betslip_market", "betslip_id IN (" +
                (new String(new char[betslip_ids.length - 1]).replace("\0", "?,")) + "?)", betslip_ids);
        ArrayList<String> market_ids = new ArrayList<>();
        // Pruning follows only a removed link. With no links removed the method returns true and
        // leaves markets alone. Otherwise markets that are neither favorite nor still linked are
        // deleted, and all markets are deleted when that kept list is empty.
        if (deletedRows > 0) {
            // Collects the markets that are favorite or still linked to a betslip.
            Cursor marketCursor = readDb.rawQuery("SELECT DISTINCT market_id FROM markets WHERE is_favorite = 1 " +
                                                  "UNION " +
                                                  " SELECT DISTINCT market_id FROM betslip_market", null);
            marketCursor.moveToFirst();
            while (!marketCursor.isAfterLast()) {
                String mrk_id = marketCursor.getString(marketCursor.getColumnIndex("market_id"));
                market_ids.add(mrk_id);
                marketCursor.moveToNext();
            }
            marketCursor.close();
        }

        // Deletes every market not in the collected list, once a link was removed.
        return deletedRows == 0 || deleteMarketsNotIn(market_ids.toArray(new String[market_ids.size()]));
    }

    private boolean hasBetslipMarket(String betslip_id, String market_id) {

        // Arguments go in betslip, market order, the reverse of insertBetslipMarkets' parameters.
        Cursor cursor = readDb.rawQuery("SELECT * FROM betslip_market WHERE betslip_id=? AND market_id=?", new String[]{betslip_id, market_id});

        boolean res = cursor.getCount() > 0;
        cursor.close();

        return res;
    }

    // Functions Used for LOGS Table
    private void createLogsTable(SQLiteDatabase sqLiteDatabase) {
        // date_recorded is plain text; clearOldLogs and the DESC ordering compare it as a string,
        // so it must begin with a year-month-day form.
        sqLiteDatabase.execSQL("CREATE TABLE logs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date_recorded TEXT," +
                "category TEXT," +
                "message TEXT" +
            ")"
        );
    }

    // Deletes logs older than a week
    public void clearOldLogs() {
        SQLiteDatabase db = writeDb;
        // date('now','localtime','-7 day') gives a YYYY-MM-DD string seven days back in local
        // time. Any date_recorded that sorts below it as text is removed.
        db.delete("logs", "date_recorded < date('now','localtime','-7 day')", null);
    }

    // Creates a log and inserts into the Log Table
    public void insertLog(MyLog log) {
        // Falls back to getWritableDatabase when writeDb has not been assigned yet, as before the
        // constructor finishes opening the database.
        SQLiteDatabase db = writeDb == null ? getWritableDatabase() : writeDb;

        ContentValues cv = new ContentValues();
        cv.put("date_recorded", log.getDate());
        cv.put("category", log.getCategory());
        cv.put("message", log.getMessage());

        db.insert("logs", null, cv);
    }

    public ArrayList<MyLog> getLogsByCategory(String[] categories) {
        ArrayList<MyLog> logs = new ArrayList<>();

        // One placeholder per category, newest first as far as the text dates sort. Each row
        // becomes a MyLog that keeps its ID, which deleteLogs takes.
        Cursor logCursor = readDb.rawQuery("SELECT * FROM logs WHERE category IN ("
                + buildPlaceholders(categories.length) + ") ORDER BY date_recorded DESC", categories);

        logCursor.moveToFirst();
        while (!logCursor.isAfterLast()) {
            int id = logCursor.getInt(logCursor.getColumnIndex("id"));
            String date = logCursor.getString(logCursor.getColumnIndex("date_recorded"));
            String cat = logCursor.getString(logCursor.getColumnIndex("category"));
            String msg = logCursor.getString(logCursor.getColumnIndex("message"));

            logs.add(new MyLog(id, date, cat, msg));
            logCursor.moveToNext();
        }
        logCursor.close();

        return logs;
    }

    public void deleteLogs(String[] logsIds) {
        SQLiteDatabase db = writeDb;
        // The IDs are the log row IDs; at least one is required by the placeholder construction.
        db.delete("logs", "id IN (" +
                (new String(new char[logsIds.length - 1]).replace("\0", "?,")) + "?)", logsIds);
    }

    // Clears all logs.
    public void clearLogs() {
        SQLiteDatabase db = writeDb;
        db.delete("logs", null, null);
    }

    // Functions Used for FOLLOWED_LEAGUES Table
    private void createFollowedLeaguesTable(SQLiteDatabase sqLiteDatabase) {

        // league_id alone is the primary key, so a league can be stored once across all accounts,
        // and account_id only tags the row.
        sqLiteDatabase.execSQL("CREATE TABLE followed_leagues (" +
            "league_id INTEGER PRIMARY KEY ," +
            "category_id INTEGER," +
            "sport_name TEXT," +
            "name TEXT," +
            "list_output TEXT," +
            "crest_url TEXT," +
            "translation_id INTEGER," +
            "account_id TEXT" +
            ")"
        );
    }

    private LeagueOrTeam createLeague(Cursor leagueCursor) {
        // Maps a row to a LeagueOrTeam with its league translation ID; the caller sets the object
        // type.
        LeagueOrTeam l = new LeagueOrTeam();
        l.setId(leagueCursor.getInt(leagueCursor.getColumnIndex("league_id")));
        l.setName(leagueCursor.getString(leagueCursor.getColumnIndex("name")));
        l.setSportName(leagueCursor.getString(leagueCursor.getColumnIndex("sport_name")));
        l.setCategoryId(leagueCursor.getInt(leagueCursor.getColumnIndex("category_id")));
        l.setListOutput(leagueCursor.getString(leagueCursor.getColumnIndex("list_output")));
        l.setCrestUrl(leagueCursor.getString(leagueCursor.getColumnIndex("crest_url")));
        l.setLeagueTranslationId(leagueCursor.getInt(leagueCursor.getColumnIndex("translation_id")));

        return l;
    }


    public ArrayList<LeagueOrTeam> getFollowedLeagues() {
        ArrayList<LeagueOrTeam> leagues = new ArrayList<>();
        // Sorted by name, then list_output. Each entry is marked with the League object type so it
        // can be told apart from teams.
        Cursor leagueCursor = readDb.rawQuery("SELECT * FROM followed_leagues WHERE account_id=? ORDER BY name,list_output ASC ", new String[]{accountId});

        leagueCursor.moveToFirst();
        while (!leagueCursor.isAfterLast()) {
            LeagueOrTeam lg = createLeague(leagueCursor);
            lg.setApplicationObjectTypeId(GetLeagueOrTeamRequest.eApplicationObjectType.League.getValue());

            leagues.add(lg);
            leagueCursor.moveToNext();
        }

        leagueCursor.close();

        return leagues;
    }

    public ArrayList<Long> getFollowedLeagueTranslationIds() {
        ArrayList<Long> translationIds = new ArrayList<>();

        // Each translation ID is read as an int and widened to long for the returned list.
        Cursor followedLeagueCursor = readDb.rawQuery("SELECT translation_id FROM followed_leagues WHERE account_id=?", new String[]{accountId});
        followedLeagueCursor.moveToFirst();
        while (!followedLeagueCursor.isAfterLast()) {
            translationIds.add((long) followedLeagueCursor.getInt(followedLeagueCursor.getColumnIndex("translation_id")));
            followedLeagueCursor.moveToNext();
        }
        followedLeagueCursor.close();

        return translationIds;
    }

    public boolean insertFollowedLeagues(ArrayList<LeagueOrTeam> leagues) {
        SQLiteDatabase db = writeDb;

        boolean ok = false;
        try {
            // Inserts within one transaction and refreshes the widget after it ends. Leagues
            // already present are skipped, and ok holds the result of the last insert made, so a
            // list whose leagues all exist returns false.
            db.beginTransaction();

            for (LeagueOrTeam l : leagues) {
                String leagueId = String.valueOf(l.getId());
                // A zero league translation ID is filled from getTranslationId before storing,
                // which sets the translation_id column. The argument's object is changed too.
                if(l.getLeagueTranslationId() == 0)
                {
                    l.setLeagueTranslationId(l.getTranslationId());
                }

                // leagueExists checks league_id only, not the account, in line with the table's
                // primary key.
                if (leagueExists(leagueId)) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("league_id", leagueId);
                cv.put("list_output",l.getListOutput());
                cv.put("crest_url", l.getCrestUrl());
                cv.put("name", l.getName());
                cv.put("sport_name", l.getSportName());
                cv.put("category_id", l.getCategoryId());
                cv.put("translation_id", l.getLeagueTranslationId());
                cv.put("account_id", accountId);

                ok = db.insert("followed_leagues", null, cv) > 0;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.CreateErrorLog("[insertFollowedLeaguesAndTeams] " + e.getMessage());
        } finally {
            db.endTransaction();
            if (MyMatchesAppWidgetProvider.getInstance() != null) {
                MyMatchesAppWidgetProvider.getInstance().refresh();
            }
        }
        return ok;
    }

    public boolean deleteFollowedLeagues(String[] leagueIds) {
        boolean ok = false;

        // Deletes the listed leagues whatever account stored them, then prunes their markets that
        // no betslip link or followed team keeps, then refreshes the widget. At least one ID is
        // required. ok reports whether any league row was removed.
        int deletedRows = readDb.delete("followed_leagues", "league_id IN (" +
                (new String(new char[leagueIds.length - 1]).replace("\0", "?,")) + "?)", leagueIds);
        if (deletedRows > 0) {
            ok = true;
        }

        // Removes MARKETS without Betslips or related teams
        if (leagueIds.length > 0) {
            deleteMarketsByTournament(leagueIds);
        }
        if (MyMatchesAppWidgetProvider.getInstance() != null) {
            MyMatchesAppWidgetProvider.getInstance().refresh();
        }

        return ok;
    }

    public boolean leagueExists(String league_id) {
        Cursor cursor = readDb.rawQuery("SELECT * FROM followed_leagues WHERE league_id=?", new String[]{league_id});

        boolean res = cursor.getCount() > 0;
        cursor.close();

        return res;
    }


    // Function used for the FOLLOWED_TEAMS Table
    private void createFollowedTeamsTable(SQLiteDatabase sqLiteDatabase) {

        // translation_id is the value market queries match against competitor1_translation_id and
        // competitor2_translation_id; team_id alone is the primary key.
        sqLiteDatabase.execSQL("CREATE TABLE followed_teams (" +
                "team_id INTEGER PRIMARY KEY ," +
                "sport_name TEXT,"+
                "name TEXT,"+
                "list_output TEXT,"+
                "crest_url TEXT,"+
                "translation_id INTEGER,"+
                "account_id TEXT"+
                ")"
        );
    }

    private LeagueOrTeam createTeam(Cursor teamCursor) {
        // Unlike createLeague, this sets the team translation ID and reads no category.
        LeagueOrTeam l = new LeagueOrTeam();
        l.setId(teamCursor.getInt(teamCursor.getColumnIndex("team_id")));
        l.setName(teamCursor.getString(teamCursor.getColumnIndex("name")));
        l.setSportName(teamCursor.getString(teamCursor.getColumnIndex("sport_name")));
        l.setListOutput(teamCursor.getString(teamCursor.getColumnIndex("list_output")));
        l.setTeamTranslationId(teamCursor.getInt(teamCursor.getColumnIndex("translation_id")));
        l.setCrestUrl(teamCursor.getString(teamCursor.getColumnIndex("crest_url")));

        return l;
    }

    public ArrayList<LeagueOrTeam> getFollowedTeams() {
        ArrayList<LeagueOrTeam> teams = new ArrayList<>();
        // Sorted by name, then list_output, and each entry is marked with the Team object type.
        Cursor teamCursor = readDb.rawQuery("SELECT * FROM followed_teams WHERE account_id=? ORDER BY name,list_output ASC ", new String[]{accountId});

        teamCursor.moveToFirst();
        while (!teamCursor.isAfterLast()) {
            LeagueOrTeam lg = createTeam(teamCursor);
            lg.setApplicationObjectTypeId(GetLeagueOrTeamRequest.eApplicationObjectType.Team.getValue());
            teams.add(lg);
            teamCursor.moveToNext();
        }

        teamCursor.close();

        return teams;
    }

    public ArrayList<Long> getFollowedTeamTranslationIds() {
        ArrayList<Long> translationIds = new ArrayList<>();

        // Each translation ID is read as an int and widened to long for the returned list.
        Cursor followedTeamCursor = readDb.rawQuery("SELECT translation_id FROM followed_teams WHERE account_id=?", new String[]{accountId});
        followedTeamCursor.moveToFirst();
        while (!followedTeamCursor.isAfterLast()) {
            translationIds.add((long) followedTeamCursor.getInt(followedTeamCursor.getColumnIndex("translation_id")));
            followedTeamCursor.moveToNext();
        }
        followedTeamCursor.close();

        return translationIds;
    }

    public boolean insertFollowedTeams(ArrayList<LeagueOrTeam> teams) {
        SQLiteDatabase db = writeDb;

        boolean ok = false;
        try {
            // Same flow as insertFollowedLeagues: a zero team translation ID is filled from
            // getTranslationId, existing team IDs are skipped, and ok reflects the last insert
            // made. The widget is refreshed after the transaction ends.
            db.beginTransaction();
            for (LeagueOrTeam l : teams) {
                String teamId = String.valueOf(l.getId());
                if(l.getTeamTranslationId() == 0)
                {
                    l.setTeamTranslationId(l.getTranslationId());
                }
                if (teamExists(teamId)) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                cv.put("team_id", teamId);
                cv.put("list_output", l.getListOutput());
                cv.put("translation_id", l.getTeamTranslationId());
                cv.put("name", l.getName());
                cv.put("sport_name", l.getSportName());
                cv.put("crest_url", l.getCrestUrl());
                cv.put("account_id", accountId);

                ok = db.insert("followed_teams", null, cv) > 0;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.CreateErrorLog("[insertFollowedLeaguesAndTeams] " + e.getMessage());
        } finally {
            db.endTransaction();
            if (MyMatchesAppWidgetProvider.getInstance() != null) {
                MyMatchesAppWidgetProvider.getInstance().refresh();
            }
        }
        return ok;
    }

    public boolean deleteFollowedTeams(String[] teamIds) {
        boolean ok = false;

        // Reads the teams' translation IDs before deleting the rows. Once the rows are gone, those
        // IDs can no longer be read, and the market cleanup below could not find the teams'
        // markets.
        Cursor translationIdCursor = readDb.rawQuery("SELECT translation_id FROM followed_teams WHERE team_id IN (" +
                (new String(new char[teamIds.length - 1]).replace("\0", "?,")) + "?)", teamIds);
        translationIdCursor.moveToFirst();
        ArrayList<String> translationIds = new ArrayList<>();
        while (!translationIdCursor.isAfterLast()) {
            translationIds.add(translationIdCursor.getString(translationIdCursor.getColumnIndex("translation_id")));
            translationIdCursor.moveToNext();
        }
        translationIdCursor.close();

        // Needs at least one team ID, as do both placeholder lists built here; rows are removed
        // whatever account stored them.
        int deletedRows = writeDb.delete("followed_teams", "team_id IN (" +
                (new String(new char[teamIds.length - 1]).replace("\0", "?,")) + "?)", teamIds);

        if (deletedRows > 0) {
            ok = true;
        }
        // Removes the unfollowed teams' markets that nothing else keeps.
        if (!translationIds.isEmpty()) {
            deleteMarketsByCompetitorTranslation(translationIds.toArray(new String[translationIds.size()]));
        }

        if (MyMatchesAppWidgetProvider.getInstance() != null) {
            MyMatchesAppWidgetProvider.getInstance().refresh();
        }

        return ok;
    }

    public boolean teamExists(String team_id) {
        // Checks team_id only, across all accounts, in line with the primary key.
        Cursor cursor = readDb.rawQuery("SELECT * FROM followed_teams WHERE team_id=?", new String[]{team_id});

        boolean res = cursor.getCount() > 0;
        cursor.close();

        return res;
    }
}
