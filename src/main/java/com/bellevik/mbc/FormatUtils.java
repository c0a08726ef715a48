/*
 * Converts date strings between the fixed patterns in DateFormats and the device's own date and
 * time display, formats amounts and HTML for display, and styles or sizes a few widgets. Most date
 * methods parse with a shared DateFormats formatter. On a ParseException they print the trace,
 * write an error log row through AppDatabaseHelper using Manager's application context, and return
 * null. Device patterns come from the localized date and time formats of
 * android.text.format.DateFormat, joined by a space. dpToPx and setListViewHeight need an instance
 * wrapping a Context because they read its resources; the rest are static.
 */
package com.bellevik.mbc;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils extends ContextWrapper{
    public FormatUtils(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String stringObject){
        // On API 24 and up, the legacy mode flag gives the same result as the single-argument
        // call, which is deprecated there. Older versions have only the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(stringObject, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(stringObject);
        }
    }

    /**
     * Current device-local time in the DateFormats.dateTime pattern, the same text that the
     * parsing methods below accept.
     */
    public static String currentDateTime(){
        return DateFormats.dateTime.format(new Date());
    }

    public static String formatCurrency(double amount){
        // A US currency format with the symbol blanked out leaves only grouping and two decimals:
        // 1234.5 becomes "1,234.50".
        DecimalFormat formatter= (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        DecimalFormatSymbols symbols= formatter.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        // Edits to the symbols object reach the formatter only when they are set back on it, so
        // this line makes the blank symbol take effect.
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(amount);
    }

    /**
     * Reads a dd/MM/yyyy string and rebuilds it as day, month and year without zero padding: day 5
     * of month 3 is written as "5", "3", not "05", "03". Returns null when parsing fails.
     */
    public static String formatDateWithSeparator(String date, String separator){
        Date myDate = null;
        String myDateString = null;

        try {
            myDate = DateFormats.slashDate.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(myDate);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts January as 0, hence the +1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            myDateString = day + separator + month + separator + year;

        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[dateFormat] " + e.getMessage()));
        }

        return myDateString;
    }

    /**
     * The dialog must already be shown and must have all three buttons, because each getButton
     * result is used directly.
     */
    public static void tintDialogButtons(Context context, AlertDialog dialog){
        int alertDialogButtonColor = ContextCompat.getColor(context, R.color.alertDialogButtonColor);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(alertDialogButtonColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(alertDialogButtonColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(alertDialogButtonColor);
    }

    // Shows a toast on the main thread and cancels it after the given number of seconds.
    public static void showToast(Context context, String message, double duration) {
        // Posting to the main looper lets callers on any thread use this, since the Toast is made
        // and shown there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                // Seconds to milliseconds, truncated: 2.5 gives 2500. The toast is made with
                // LENGTH_SHORT, so the delayed cancel can end it early but cannot keep it visible
                // past the system's short length.
                long milli = (long) (duration * 1000);
                toast.show();
                // This Handler binds to the main looper because the enclosing runnable already
                // runs on it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, milli);
            }
        });

    }

    /**
     * Parses with the shared isoDateTime formatter in whatever time zone that formatter currently
     * has, then prints with the device's date pattern followed by its time pattern in the default
     * zone.
     */
    public static String formatIsoForDevice(String isoDateTime){
        Date myDate = null;
        try {
            myDate = DateFormats.isoDateTime.parse(isoDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[FormatDateTimeBasedOnDevice] " + e.getMessage()));
        }
        if (myDate == null) return null;

        SimpleDateFormat simpleDateFormat;

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Manager.getAppContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Manager.getAppContext());

        // The cast exposes toLocalizedPattern, whose text is joined with the time pattern into one
        // formatter below.
        simpleDateFormat = (SimpleDateFormat) dateFormat;
        String datePattern = simpleDateFormat.toLocalizedPattern();

        simpleDateFormat = (SimpleDateFormat) timeFormat;
        String timePattern = simpleDateFormat.toLocalizedPattern();
        String dateTimePattern = datePattern + " " + timePattern;

        SimpleDateFormat deviceDateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
        return deviceDateTimeFormat.format(myDate);
    }

    /**
     * Same steps as formatIsoForDevice, except that the input uses the space-separated
     * DateFormats.dateTime pattern. Changes to one method's device pattern should be mirrored in
     * the other.
     */
    public static String formatDateTimeForDevice(String dateTime){
        Date myDate = null;
        try {
            myDate = DateFormats.dateTime.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[FormatDateTimeBasedOnDevice] " + e.getMessage()));
        }
        if (myDate == null) return null;

        SimpleDateFormat simpleDateFormat;

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Manager.getAppContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Manager.getAppContext());

        simpleDateFormat = (SimpleDateFormat) dateFormat;
        String datePattern = simpleDateFormat.toLocalizedPattern();

        simpleDateFormat = (SimpleDateFormat) timeFormat;
        String timePattern = simpleDateFormat.toLocalizedPattern();
        String dateTimePattern = datePattern + " " + timePattern;

        SimpleDateFormat deviceDateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
        return deviceDateTimeFormat.format(myDate);
    }

    public static String formatUtcToLocal(String utcDate){
        // Parsing in UTC turns the input into the correct instant. Formatting it back with the
        // same formatter gives the same UTC text, formatIsoForDevice parses that text again in
        // UTC, and its new device formatter then shows the instant in the default zone. The UTC
        // setting stays on the shared formatter for every later caller.
        DateFormats.isoDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date myDate = null;
        try {
            myDate = DateFormats.isoDateTime.parse(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[formatDateToLocalFromUTC] " + e.getMessage()));
        }
        if (myDate == null) return null;

        // The Calendar round trip leaves the instant unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);

        return FormatUtils.formatIsoForDevice(DateFormats.isoDateTime.format(cal.getTime()));
    }

    /**
     * Parses in DateFormats.dateTime's zone and prints only the device's localized time pattern in
     * the default zone. The clock time therefore shifts only if that shared formatter's zone has
     * been changed.
     */
    public static String formatTimeForDevice(String utcDateNow) {
        Date myDate = null;

        try {
            myDate = DateFormats.dateTime.parse(utcDateNow);
        } catch (ParseException e) {
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[formatDateTimeAndGetTimeBasedOnDevice] " + e.getMessage()));
            e.printStackTrace();
        }
        if (myDate == null) return null;

        SimpleDateFormat simpleDateFormat;

        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Manager.getAppContext());
        simpleDateFormat = (SimpleDateFormat) timeFormat;
        String timePattern = simpleDateFormat.toLocalizedPattern();

        SimpleDateFormat deviceTimeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
        deviceTimeFormat.setTimeZone(TimeZone.getDefault());

        return deviceTimeFormat.format(myDate);
    }

    public static String formatMatchStart(String matchStart) {
        // Locale.US keeps the AM/PM marker parsing in English whatever the device language. "M"
        // and "h" accept unpadded month and 12-hour values.
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US);

        Date myDate = null;
        try {
            myDate = sdf.parse(matchStart);
        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[formatMatchStartDate] " + e.getMessage()));
        }
        if (myDate == null) return null;

        // Re-emits the value in the 24-hour DateFormats.dateTime pattern, so a 3 PM start becomes
        // hour 15 and can be fed to extractTime or formatDateTimeForDevice.
        return DateFormats.dateTime.format(myDate);
    }

    public static String extractTime(String matchStart) {
        Date myDate = null;
        try {
            myDate = DateFormats.dateTime.parse(matchStart);
        } catch (ParseException e) {
            e.printStackTrace();
            AppDatabaseHelper.getInstance(Manager.getAppContext()).insertLog(MyLog.CreateErrorLog("[extractTimeFromMatchStartTime] " + e.getMessage()));
        }
        if (myDate == null) return null;

        // 24-hour hours and minutes: a 3:05 PM start gives "15:05".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(myDate);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Multiplies by the display density and truncates: 10 dp at density 2.625 gives 26.25,
        // returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public int setListViewHeight(ArrayAdapter adapter, ListView listView, int itemHeightInDp, int paddingInDp, boolean debug) {
        // Fixed height in pixels is item count times item height, plus a divider between each pair
        // of items, plus padding. With 3 items of 48 dp at density 2, 1 px dividers and 8 dp
        // padding: 3×96 + 2×1 + 16 = 306.
        int itemsHeight = dpToPx(itemHeightInDp) * adapter.getCount();
        int heightDividers = listView.getDividerHeight() * (adapter.getCount() - 1);
        int padding = dpToPx(paddingInDp);
        // The list view must already have layout params, since the height is written into them
        // directly.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = itemsHeight + heightDividers + padding;
        listView.setLayoutParams(params);
        listView.requestLayout();

        // Translucent red background to make the computed bounds visible
        if(debug) listView.setBackgroundColor(0x30FF0000);

        return params.height;
    }

}
