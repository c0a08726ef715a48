/*
 * Base class for the setup wizard's steps. It holds the host activity, plus the list view and
 * refresh indicator that the list steps assign in onCreateView. LoadLeaguesOrTeamsTask turns the
 * loader's static list into rows of one type and sets them on that list view. saveSelections
 * compares the activity's selected lists with the followed lists in the database, deletes what was
 * deselected, inserts the selection, starts one schedule sync task per non-empty type, then
 * registers and finishes the activity. Both tasks clear the activity's touchEnabled flag and show
 * the spinner while working, and restore both in onPostExecute.
 */
package com.bellevik.mbc.InitialSetup;

import africabet.zimbabwe.mbc.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.bellevik.mbc.LeagueAndTeamLoader;
import com.bellevik.mbc.LeaguesAndTeams.LeagueOrTeamRow;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest.eApplicationObjectType;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public abstract class BaseSetupFragment extends Fragment {

    /**
     * Set in onCreate and null before it; the tasks and saveSelections dereference it, so they
     * must not run before onCreate.
     */
    InitialSetupActivity activity;

    /**
     * Database helper used to read, delete and insert the followed leagues and teams.
     */
    private final AppDatabaseHelper repository = AppDatabaseHelper.getInstance(getContext());

    public final Manager manager = Manager.getInstance();

    /**
     * Assigned by the list subclasses in onCreateView before they start the load task, whose
     * onPostExecute sets the adapter on it.
     */
    ListView listView;

    /**
     * May stay null in subclasses without a list, so every use below is null-checked.
     */
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is InitialSetupActivity; any other host throws
        // ClassCastException here.
        activity = (InitialSetupActivity)getActivity();
    }

    // Drops follows that were deselected, stores the selected ones and fetches their schedules.
    void saveSelections() {

        // These are the activity's live lists, so items toggled in the adapter are already
        // reflected here.
        ArrayList<LeagueOrTeam> selectedLeagues = activity.getSelectedLeagues();
        ArrayList<LeagueOrTeam> selectedTeams = activity.getSelectedTeams();

        ArrayList<LeagueOrTeam> followedLeagues = repository.getFollowedLeagues();
        ArrayList<LeagueOrTeam> followedTeams = repository.getFollowedTeams();

        ArrayList<String> deleteLeagues = new ArrayList<>();
        ArrayList<String> deleteTeams = new ArrayList<>();

        // Walks the full loader list rather than the followed lists, so a followed item absent
        // from LeagueAndTeamLoader.leagueAndTeams is never deleted. Matching uses
        // LeagueOrTeam.equals; e.g. followed leagues {A, B} with selected {A} puts only B's id
        // into deleteLeagues.
        for (LeagueOrTeam leagueOrTeam : LeagueAndTeamLoader.leagueAndTeams) {
            if (followedLeagues.contains(leagueOrTeam) && !selectedLeagues.contains(leagueOrTeam)
                    && leagueOrTeam.getApplicationObjectTypeId() == eApplicationObjectType.League.getValue()) {
                deleteLeagues.add(String.valueOf(leagueOrTeam.getId()));
            }
            if (followedTeams.contains(leagueOrTeam) && !selectedTeams.contains(leagueOrTeam)
                    && leagueOrTeam.getApplicationObjectTypeId() == eApplicationObjectType.Team.getValue()) {
                deleteTeams.add(String.valueOf(leagueOrTeam.getId()));
            }
        }

        // Delete calls are skipped when nothing was deselected; ids are passed as strings built
        // from getId.
        if (!deleteLeagues.isEmpty())
            repository.deleteFollowedLeagues(deleteLeagues.toArray(new String[deleteLeagues.size()]));
        if (!deleteTeams.isEmpty())
            repository.deleteFollowedTeams(deleteTeams.toArray(new String[deleteTeams.size()]));

        // With nothing selected, no insert or sync happens, but the deletions above have already
        // been applied.
        if (selectedLeagues.isEmpty() && selectedTeams.isEmpty()) {
            manager.registerLeaguesAndTeams();
            activity.finishSetup();
            return;
        }

        // Inserts the whole selected list, including items that were already followed, not only
        // new ones.
        if (!selectedLeagues.isEmpty())
            repository.insertFollowedLeagues(selectedLeagues);
        if (!selectedTeams.isEmpty())
            repository.insertFollowedTeams(selectedTeams);

        ArrayList<Long> leagueIds = new ArrayList<>();
        ArrayList<Long> teamIds = new ArrayList<>();

        // Schedules are requested by translation id, whereas deletions above use getId.
        for (LeagueOrTeam item : selectedLeagues)
            leagueIds.add(item.getTranslationId());
        for (LeagueOrTeam item : selectedTeams)
            teamIds.add(item.getTranslationId());

        // execute returns at once, so each type's sync runs in the background while the code below
        // continues.
        if (!leagueIds.isEmpty())
            new SyncLeaguesOrTeamsTask(leagueIds, eApplicationObjectType.League).execute();
        if (!teamIds.isEmpty())
            new SyncLeaguesOrTeamsTask(teamIds, eApplicationObjectType.Team).execute();
        
        // Runs right after starting the sync tasks, without waiting for them to finish.
        manager.registerLeaguesAndTeams();
        activity.finishSetup();
    }

    /**
     * Builds list rows for one object type off the main thread and shows them in listView when
     * done; the Integer parameters are not read.
     */
    class LoadLeaguesOrTeamsTask extends AsyncTask<Integer, Integer, String> {
        private final eApplicationObjectType type;
        /**
         * Filled in doInBackground and read in onPostExecute; each task instance starts with an
         * empty list.
         */
        private final ArrayList<LeagueOrTeamRow> rows = new ArrayList<>();

        LoadLeaguesOrTeamsTask(eApplicationObjectType type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // The activity swallows touches and back presses until showLeaguesOrTeams sets this
            // back to true.
            activity.touchEnabled = false;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Integer ... integers ) {

            for (LeagueOrTeam item : LeagueAndTeamLoader.leagueAndTeams) {
                // Keeps only items whose type id equals the requested type's value, e.g. only
                // leagues for eApplicationObjectType.League.
                if (item.getApplicationObjectTypeId() == type.getValue()) {
                    LeagueOrTeamRow row = new LeagueOrTeamRow();
                    row.setObjectType(type);
                    row.setName(item.getName());
                    row.setSubtitle(item.getListOutput());
                    row.setObjectId(item.getId());
                    row.setImageUrl(item.getCrestUrl());
                    row.setLeagueOrTeam(item);
                    rows.add(row);
                }
            }

            // The returned text is passed to showLeaguesOrTeams, which does not use it.
            return "GetLeaguesOrTeamsAsyncTask > Data loaded";
        }

        @Override
        protected void onPostExecute(String result) {
            showLeaguesOrTeams(result);
        }

        private void showLeaguesOrTeams(String result) {
            // The adapter gets the activity so each row can read and change its selection lists.
            LeagueOrTeamAdapter adapter = new LeagueOrTeamAdapter(getContext(),
                    R.layout.initial_league_or_team_item, rows, activity);

            listView.setAdapter(adapter);
            activity.touchEnabled = true;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Requests schedules for the given ids of one type in the background, blocking touches while
     * it runs.
     */
    private class SyncLeaguesOrTeamsTask extends AsyncTask<Void, Integer, Boolean> {

        final ArrayList<Long> ids;
        final eApplicationObjectType type;

        SyncLeaguesOrTeamsTask(ArrayList<Long> ids, eApplicationObjectType type) {
            this.ids = ids;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            logMessage("GetScheduleAsyncTask > onPreExecute...");
            activity.touchEnabled = false;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void ... integers ) {

            logMessage("GetScheduleAsyncTask > doInBackground...");
            // The result is the constant true, whatever registerSchedule does.
            manager.registerSchedule(ids, type);

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            finishSync(result);
        }

        /**
         * Re-enables touches and stops the spinner; the result value is not checked.
         */
        protected void finishSync(Boolean result) {
            logMessage("GetScheduleAsyncTask > onPostExecute...");
            activity.touchEnabled = true;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Empty body, so every logMessage call produces no output.
     */
    void logMessage(String message) {
    }
}
