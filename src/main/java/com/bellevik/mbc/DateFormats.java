package com.bellevik.mbc;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    private static boolean enabled = false;

    public static final SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    static final SimpleDateFormat slashDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static final SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dayMonth = new SimpleDateFormat("EE dd MMM", Locale.getDefault());
    static final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static int retryCount = 0;
    public static int getRetryCount(){
        return retryCount;
    }

    public static void setRetryCount(int retryCount){
        DateFormats.retryCount = retryCount;
    }

    public static void setEnabled(boolean enabled) {
        DateFormats.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
