/*
 * Shows the user's followed leagues (page 0) or teams (page 1) from the local database in a
 * RecyclerView, with each crest image downloaded before the list is shown. showLeaguesAndTeams
 * waits 300 ms on the main looper and then runs ShowItemsTask. That task builds rows in the
 * background, creates a new adapter, switches between the list and the page's empty-state message,
 * and marks the activity's data as loaded. The layout manager's state is saved into scrollState in
 * onPause and before each reload, and restored in onResume and after each reload, so rebuilding
 * the list keeps the user's place. pageNumber, database, context, activity and adapter are
 * inherited fields.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import africabet.zimbabwe.mbc.R;

import com.squareup.picasso.Picasso;
import com.bellevik.mbc.Common.DividerItemDecoration;
import com.bellevik.mbc.Common.SwipeRefreshFragment;
import com.bellevik.mbc.MarketDetails.DefaultImageTransformation;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Log.MyLog;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;

import java.io.IOException;
import java.util.ArrayList;

public class LeaguesAndTeamsFragment extends SwipeRefreshFragment {

    private ProgressBar progressBar;
    private TextView noTeamResults;
    private TextView noLeagueResults;
    /**
     * Layout-manager state that lets the list return to the same scroll offset after a pause or a
     * reload.
     */
    private Parcelable scrollState;

    @Override
    public boolean loadData() {
        return false;
    }

    @Override
    public void onRefreshSuccess() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leagues_and_teams_page, container, false);

        noLeagueResults = rootView.findViewById(R.id.tvNoLeagueResults);
        noTeamResults = rootView.findViewById(R.id.tvNoTeamResults);
        progressBar = rootView.findViewById(R.id.progressBar);

        recyclerView = rootView.findViewById(R.id.rcItems);
        recyclerView.addItemDecoration(new DividerItemDecoration(context));

        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Any earlier manager is replaced. Scrolling to the index read from it keeps the first
        // fully visible row; with no earlier manager the list starts at index 0.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.scrollToPosition(scrollPosition);

        return rootView;

    }

    public void showLeaguesAndTeams() {
        // The reload starts 300 ms later on the main thread. If starting the task throws, the
        // error is written to the database log with a [showLeaguesAndTeams] prefix instead of
        // propagating.
        android.os.Handler uiHandler = new android.os.Handler(Looper.getMainLooper());
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new ShowItemsTask().execute();
                } catch (Exception e) {
                    database.insertLog(MyLog.CreateErrorLog("[showLeaguesAndTeams] " + e.getMessage()));
                    log("ShowItemsAsyncTask failed to execute.");
                }
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    private class ShowItemsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            log("ShowItemsAsyncTask > onPreExecute...");
            // Captured before the adapter is replaced so onPostExecute can put the list back at
            // the same offset.
            scrollState = recyclerView.getLayoutManager().onSaveInstanceState();

            progressBar.setVisibility(View.VISIBLE);
            noTeamResults.setVisibility(View.GONE);
            noLeagueResults.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(final Integer... params) {
            log("ShowItemsAsyncTask > doInBackground...");
            // Runs off the main thread. buildItems reads the database and downloads every crest
            // synchronously with Picasso's blocking get, which Picasso does not allow on the main
            // thread.
            ArrayList<LeagueOrTeamRow> items = buildItems(pageNumber);
            // The adapter is created in the background and stored in the inherited field; it is
            // attached to the RecyclerView only in onPostExecute.
            adapter = new LeagueOrTeamAdapter(items, activity);
            return "ShowItemsAsyncTask > Data loaded";
        }

        @Override
        protected void onPostExecute(String message) {
            // With no rows, the RecyclerView is hidden and only the message for the current page
            // is shown. For a page other than 0 or 1, both messages stay hidden.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                noTeamResults.setVisibility(View.GONE);
                noLeagueResults.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                if (pageNumber == 0) {
                    noTeamResults.setVisibility(View.GONE);
                    noLeagueResults.setVisibility(View.VISIBLE);
                } else if (pageNumber == 1) {
                    noTeamResults.setVisibility(View.VISIBLE);
                    noLeagueResults.setVisibility(View.GONE);
                }
            }

            progressBar.setVisibility(View.GONE);
            // Tells the hosting activity that loading finished, whether or not any rows were
            // found.
            activity.setDataLoaded(true);
            recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
        }

        /**
         * Builds one row per followed league or team, with its name, subtitle, id and a decoded
         * icon. League icons fall back to the international flag; team icons pass through
         * DefaultImageTransformation and fall back to emblem_0000. Any page other than 0 or 1
         * yields an empty list.
         */
        private ArrayList<LeagueOrTeamRow> buildItems(int pageNumber) {
            ArrayList<LeagueOrTeamRow> items = new ArrayList<>();

            if (pageNumber == 0) {
                ArrayList<LeagueOrTeam> leagues = database.getFollowedLeagues();
                for (LeagueOrTeam league : leagues) {
                    LeagueOrTeamRow item = new LeagueOrTeamRow();
                    item.setObjectType(GetLeagueOrTeamRequest.eApplicationObjectType.League);
                    item.setName(league.getName());
                    item.setSubtitle(league.getListOutput());
                    item.setObjectId(league.getId());

                    try {
                        // If the download throws IOException, the flag drawable is decoded
                        // directly, so each league row still gets an icon.
                        item.setIcon(Picasso.with(context).load(league.getCrestUrl()).placeholder(R.drawable.flag_international).error(R.drawable.flag_international).get());
                    } catch (IOException e) {
                        e.printStackTrace();
                        item.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_international));
                    }
                    items.add(item);
                }
            } else if (pageNumber == 1) {
                ArrayList<LeagueOrTeam> teams = database.getFollowedTeams();
                for (LeagueOrTeam team : teams) {
                    LeagueOrTeamRow item = new LeagueOrTeamRow();

                    item.setObjectType(GetLeagueOrTeamRequest.eApplicationObjectType.Team);
                    item.setName(team.getName());
                    item.setSubtitle(team.getListOutput());
                    item.setObjectId(team.getId());

                    // Created for each team, and applied only to team crests.
                    DefaultImageTransformation transformation = new DefaultImageTransformation(context);

                    try {
                        item.setIcon(Picasso.with(context).load(team.getCrestUrl()).placeholder(R.drawable.emblem_0000).transform(transformation).error(R.drawable.emblem_0000).get());
                    } catch (IOException e) {
                        e.printStackTrace();
                        item.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.emblem_0000));
                    }
                    items.add(item);
                }
            }

            return items;
        }
    }

}
