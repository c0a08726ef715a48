/*
 * Base fragment that reloads its data when the user pulls to refresh and keeps the list's scroll
 * state across pause and resume. onCreate reads the page number and title from the arguments and
 * caches the host MainActivity, the database and a Manager; subclasses then set rootView and
 * recyclerView and call initSwipeRefresh. A pull runs loadData on a background thread and, once it
 * finishes, stops the spinner and calls onRefreshSuccess only if loading succeeded.
 */
package com.bellevik.mbc.Common;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

/**
 * Base class for fragments featuring a recycler view with swipe-to-refresh.
 */

public abstract class SwipeRefreshFragment extends Fragment {
    public int pageNumber;
    public ArrayList<Filter> filters;
    public RecyclerView.Adapter adapter;
    protected Manager manager;
    protected MainActivity activity;
    protected AppDatabaseHelper database;
    protected RecyclerView recyclerView;
    protected Context context;
    protected View rootView;
    protected SwipeRefreshLayout swipeRefresh;
    protected int scrollPosition = 0;
    protected String pageTitle;
    protected float scrollOffset = 0;
    private Parcelable layoutState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        // The cast requires the host activity to be a MainActivity, otherwise onCreate throws
        // ClassCastException.
        this.activity = (MainActivity) this.getActivity();
        this.database = AppDatabaseHelper.getInstance(context);

        // Arguments must be set before the fragment is created; without them getArguments returns
        // null and this line throws.
        this.pageNumber = this.getArguments().getInt("PAGE_NUMBER_KEY");
        this.pageTitle = this.getArguments().getString("PAGE_TITLE_KEY");

        this.manager = new Manager(this.activity);

        log("onCreate > " + pageTitle + "(" + pageNumber + ")...");
    }

    protected void initSwipeRefresh() {
        // rootView must already be inflated by the subclass, since the layout is looked up inside
        // it.
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When updateNetworkState returns true the spinner is simply stopped and no load
                // is started.
                if (SwipeRefreshFragment.this.activity.updateNetworkState()) {
                    SwipeRefreshFragment.this.swipeRefresh.setRefreshing(false);
                } else {
                    // Posting to the main looper starts the task on the UI thread after this
                    // callback returns, as AsyncTask requires.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {   // Start refresh async task
                        @Override
                        public void run() {
                            new RefreshTask().execute();
                        }
                    });
                }
            }
        });
    }

    /**
     * Refresh the data asynchronously.
     */
    private class RefreshTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Written by doInBackground and read by onPostExecute; the result string is only logged,
         * while this flag decides the success callback.
         */
        private boolean success = false;

        @Override
        protected void onPreExecute() {
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > onPreExecute...");
        }

        @Override
        protected String doInBackground(Integer... params) {
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > doInBackground...");
            // Runs off the main thread, so loadData must not touch views.
            this.success = SwipeRefreshFragment.this.loadData();

            String result = "Failed";
            if (this.success) {
                result = "Success";
            }
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > doInBackground > success: " + result);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > onProgressUpdate: " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > onPostExecute started.");
            // The spinner is stopped whether or not loading succeeded.
            SwipeRefreshFragment.this.swipeRefresh.setRefreshing(false);
            if (this.success) {
                SwipeRefreshFragment.this.onRefreshSuccess();
            }
            SwipeRefreshFragment.this.log("SwipeRefreshAsyncTask > onPostExecute completed.");
        }
    }

    protected void log(String message) {

    }

    protected abstract boolean loadData();

    protected abstract void onRefreshSuccess();

    @Override
    public void onResume() {
        // Restores the state saved in onPause; on the first resume that state is still null, and
        // recyclerView must already be assigned by the subclass.
        super.onResume();    // Always call the superclass method first
        // Set the position of the RecyclerView
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    @Override
    public void onPause() {
        // The layout manager's saved state includes the scroll position, so coming back to this
        // page resumes where it was left.
        super.onPause();    // Always call the superclass method first
        // Save the position of the RecyclerView
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }
}
