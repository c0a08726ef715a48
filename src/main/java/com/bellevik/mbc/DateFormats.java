/*
 * Holds shared static date formatters, built in the default locale at class load, plus a global
 * debug flag and a version tap counter that are read and written through static accessors. Each
 * formatter is a single shared object, so a time zone set on one by any caller applies to every
 * later use of it.
 */
package com.bellevik.mbc;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    private static boolean debugEnabled = false;

    /**
     * Date and time joined by a literal T, with no zone or fraction. FormatUtils.formatUtcToLocal
     * sets this formatter's time zone to UTC and leaves it set.
     */
    public static final SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    static final SimpleDateFormat slashDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static final SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dayMonth = new SimpleDateFormat("EE dd MMM", Locale.getDefault());
    /**
     * Space-separated date and time with 24-hour clock. currentDateTime and formatMatchStart write
     * this pattern, and formatDateTimeForDevice, formatTimeForDevice and extractTime read it.
     */
    static final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static int versionTapCount = 0;
    public static int getVersionTapCount(){
        return versionTapCount;
    }

    public static void setVersionTapCount(int versionTapCount){
        DateFormats.versionTapCount = versionTapCount;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        DateFormats.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
