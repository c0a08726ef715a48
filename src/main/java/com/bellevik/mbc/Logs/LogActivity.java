/*
 * Lists stored log entries of three categories in a multiple-choice ListView, and lets the user
 * delete the checked entries or clear them all. showLogs reloads the logs field from the database
 * and builds the row strings in the same order, so list position i always matches logs.get(i).
 * deleteSelectedLogs depends on that match. After each delete or clear, the list reloads and its
 * checks are reset.
 */
package com.bellevik.mbc.Logs;

import africabet.zimbabwe.mbc.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public class LogActivity extends AppCompatActivity {

    /**
     * Only entries whose category is in this array are loaded and shown.
     */
    private static final String[] CATEGORIES = {MyLog.ERROR, MyLog.WARNING, MyLog.INFORMATION};

    private AppDatabaseHelper database;
    private ListView listView;
    private ArrayList<MyLog> logs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logs_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.logs_title);

        database = AppDatabaseHelper.getInstance(this);

        listView = (ListView) findViewById(R.id.lvLogs);
        // The empty view appears whenever the adapter has no rows, including after a clear.
        listView.setEmptyView(findViewById(R.id.tvNoLogs));

        Button deleteButton = (Button) findViewById(R.id.buttonDeleteLogs);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelectedLogs();
            }
        });

        Button clearButton = (Button) findViewById(R.id.buttonClearLogs);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                database.clearLogs();
                showLogs();
            }
        });

        showLogs();
    }

    private void showLogs() {
        logs = database.getLogsByCategory(CATEGORIES);

        ArrayList<String> rows = new ArrayList<>();
        for (MyLog log : logs) {
            // Each row is the date, a space and the category on one line, with the message on the
            // next.
            rows.add(log.getDate() + " " + log.getCategory() + "\n" + log.getMessage());
        }

        // Clearing the choices before setting the new adapter stops checks on old positions from
        // carrying over to the new rows at the same positions.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    private void deleteSelectedLogs() {
        ArrayList<String> ids = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Looping up to logs.size keeps every position in range, and checked.get gives false for
        // positions that were never checked.
        for (int i = 0; i < logs.size(); i++) {
            if (checked.get(i)) {
                // Ids are turned into strings because deleteLogs takes a String array.
                ids.add(String.valueOf(logs.get(i).getId()));
            }
        }

        // With nothing checked, there is no database call and no reload.
        if (!ids.isEmpty()) {
            database.deleteLogs(ids.toArray(new String[ids.size()]));
            showLogs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // After finishing, the result of super is still returned, so the item is not reported
            // as consumed here.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
