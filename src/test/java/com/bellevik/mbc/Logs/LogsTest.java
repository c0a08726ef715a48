/*
 * Checks the Logs screen that the drawer offers in debug mode. The screen lists the stored error,
 * warning and information logs, deletes a checked entry, and clears them all, with each change
 * reaching the database. Debug mode is switched on in shared preferences before each test.
 */
package com.bellevik.mbc.Logs;

import android.content.Context;
import android.widget.ListView;

import africabet.zimbabwe.mbc.R;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.TestHost;
import com.bellevik.mbc.database.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogsTest extends TestHost {

    private static final String[] CATEGORIES = {MyLog.ERROR, MyLog.WARNING, MyLog.INFORMATION};

    @Before
    public void setUp() {
        // The dev preferences' user_debug_enabled flag is what makes the drawer offer Logs.
        RuntimeEnvironment.getApplication().getSharedPreferences("dev", Context.MODE_PRIVATE).edit()
                .putBoolean("user_debug_enabled", true).commit();
    }

    // In debug mode the drawer opens Logs: the app's logs of each category, newest first; the user checks one
    // and deletes it, then clears them all
    @Test
    public void listsStoredLogsAndDeletesSelectedOnesOrAll() {
        MainActivity main = TestHost.startSignedIn();
        AppDatabaseHelper database = AppDatabaseHelper.getInstance(main);
        database.insertLog(MyLog.CreateWarningLog("slow answer"));
        // A log dated far back, so it sorts last in the newest-first list.
        database.insertLog(new MyLog(0, "2000-01-01 00:00:00", MyLog.ERROR, "oldest"));
        LogActivity logs = TestHost.openFromDrawer(main, R.id.nav_logs, LogActivity.class);
        ListView list = (ListView) logs.findViewById(R.id.lvLogs);

        // The app writes logs of its own, so the expected count is read from the database rather
        // than fixed at two.
        ArrayList<MyLog> stored = database.getLogsByCategory(CATEGORIES);
        assertEquals(stored.size(), list.getCount());
        assertTrue(stored.size() > 2);
        // Each row reads the date, a space, the category, a newline, then the message.
        String last = (String) list.getItemAtPosition(list.getCount() - 1);
        assertEquals("2000-01-01 00:00:00 ERROR\noldest", last);
        int warning = -1;
        for (int i = 0; i < list.getCount(); i++)
            if (((String) list.getItemAtPosition(i)).endsWith(" WARNING\nslow answer")) warning = i;

        // A click on the warning's row checks it for deletion; position and id are the same index.
        list.performItemClick(list, warning, warning);
        logs.findViewById(R.id.buttonDeleteLogs).performClick();
        // Deleting removes only the checked row, from both the list and the database.
        assertEquals(stored.size() - 1, list.getCount());
        assertEquals(stored.size() - 1, database.getLogsByCategory(CATEGORIES).size());
        for (MyLog log : database.getLogsByCategory(CATEGORIES))
            assertTrue(!log.getMessage().equals("slow answer"));

        logs.findViewById(R.id.buttonClearLogs).performClick();
        // Clearing empties the list, and the no-logs text shows in its place.
        assertEquals(0, list.getCount());
        assertTrue(logs.findViewById(R.id.tvNoLogs).isShown());
        assertEquals(0, database.getLogsByCategory(CATEGORIES).size());
    }
}
