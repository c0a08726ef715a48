/*
 * A log entry with id, date, category and message, and no setters. The static factories stamp the
 * current time and id 0 on new entries. The public constructor rebuilds entries with their stored
 * ids. Entries made through the factories always use one of the three category constants.
 */
package com.bellevik.mbc.ObjectModels.Log;

import com.bellevik.mbc.FormatUtils;

public class MyLog {
    /**
     * LogActivity also uses these three strings as the categories it loads.
     */
    public static final String ERROR = "ERROR";
    public static final String WARNING = "WARNING";
    public static final String INFORMATION = "INFORMATION";

    private int id;
    private String date;
    private String category;
    private String message;

    public MyLog(int id, String date, String category, String message) {
        this.id = id;
        this.date = date;
        this.category = category;
        this.message = message;
    }

    // The date is local "yyyy-MM-dd HH:mm:ss", as clearOldLogs compares it
    private static MyLog create(String category, String message) {
        // Every entry built here gets id 0, whatever ids stored entries have.
        return new MyLog(0, FormatUtils.currentDateTime(), category, message);
    }

    public static MyLog CreateErrorLog(String message) {
        return create(ERROR, message);
    }

    public static MyLog CreateWarningLog(String message) {
        return create(WARNING, message);
    }

    public static MyLog CreateInformationLog(String message) {
        return create(INFORMATION, message);
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }
}
