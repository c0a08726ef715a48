/*
 * Builds a fixed starting list of league and team ids, turns it into request entries and fetches
 * their details on an AsyncTask, storing the result in the static leagueAndTeams list. A
 * build-edition constant inside loadInitialLeaguesAndTeams picks the list: editions 22 and 35
 * share one, edition 5 has its own with the same entries, and any other value loads nothing. The
 * calling thread only builds the request list and starts the task. The background thread makes the
 * Manager call and writes the shared field, which other code reads directly.
 */
package com.bellevik.mbc;

import android.os.AsyncTask;
import android.util.Log;

import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.InitialLeagueAndTeam;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;

import java.util.ArrayList;

public class LeagueAndTeamLoader {
    /**
     * Null until the first LeagueLoadTask finishes. Each finished task then replaces the whole
     * list with what Manager.getLeaguesOrTeams returned.
     */
    public static ArrayList<LeagueOrTeam> leagueAndTeams;

    /**
     * Returns as soon as the task is started, so leagueAndTeams still holds its previous value,
     * null on the first call, when this method ends. Each call starts another task, and whichever
     * finishes last decides the field's value.
     */
    public static void loadInitialLeaguesAndTeams(){
        ArrayList<InitialLeagueAndTeam> initialLeagueAndTeams = null;
        // Selects the list in the switch below. At 22 the list shared by editions 22 and 35 is
        // used; changing it to a value with no case leaves the list null.
        final int buildEdition = 22;

        // Initial leagues and teams per build edition
        switch(buildEdition){
            case 5:
                // Double-brace initialization: an anonymous ArrayList subclass whose initializer
                // adds the entries in order. The deeper indent of team rows is only visual; the
                // list is flat, with 35 entries, 6 of them leagues, each passing 2 as its second
                // argument.
                initialLeagueAndTeams = new ArrayList<InitialLeagueAndTeam>(){{
                    add(new InitialLeagueAndTeam(487, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(513, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(519, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(507, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(517, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3727, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(5322, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(2908, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(14281, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(7414, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(3241, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(7740, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(1886, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(7436, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(3166, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(2916, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(1182, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(3152, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(7240, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(1186, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(3955, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(2966, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(8558, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3401, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(2910, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(8292, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(3172, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5600, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5598, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(8496, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5120, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                        add(new InitialLeagueAndTeam(5128, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(8576, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(7742, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                        add(new InitialLeagueAndTeam(5126, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                }};
                break;
            case 22:
            case 35:
                // Same 35 ids, types and order as the edition 5 list, written without the extra
                // indent.
                initialLeagueAndTeams = new ArrayList<InitialLeagueAndTeam>(){{
                    add(new InitialLeagueAndTeam(487, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(513, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(519, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(507, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(517, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3727, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(5322, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(2908, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(14281, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(7414, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3241, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(7740, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(1886, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(7436, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3166, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(2916, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(1182, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(3152, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(7240, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(1186, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3955, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(2966, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(8558, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3401, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(2910, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(8292, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(3172, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5600, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5598, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(8496, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5120, 2, GetLeagueOrTeamRequest.eApplicationObjectType.League));
                    add(new InitialLeagueAndTeam(5128, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(8576, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(7742, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                    add(new InitialLeagueAndTeam(5126, 2, GetLeagueOrTeamRequest.eApplicationObjectType.Team));
                }};
                break;
            // Logs the error and leaves initialLeagueAndTeams null, so the null check below skips
            // building requests and no task starts.
            default:
                Log.e("VersionUtils", "initialLeagueAndTeams ArrayList is undefined!");
                break;
        }

        // Each entry keeps only its id and the numeric value of its type; the second constructor
        // argument of InitialLeagueAndTeam is not passed into the request. List order is
        // preserved.
        ArrayList<GetLeagueOrTeamRequest.IdAndType> idAndTypes = new ArrayList<>();
        if(initialLeagueAndTeams != null){
            for (InitialLeagueAndTeam leagueOrTeam: initialLeagueAndTeams) {
                idAndTypes.add(new GetLeagueOrTeamRequest.IdAndType(leagueOrTeam.getId(), leagueOrTeam.getType().getValue()));
            }
            // AsyncTask.execute must be called on the UI thread. It runs doInBackground on a
            // worker thread and returns at once.
            new LeagueLoadTask(idAndTypes).execute();
        }
    }

    /**
     * Static nested class, so it holds no reference to an outer object; its only state is the
     * request list handed to the constructor.
     */
    private static class LeagueLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList<GetLeagueOrTeamRequest.IdAndType> idAndTypes;

        LeagueLoadTask(ArrayList<GetLeagueOrTeamRequest.IdAndType> idAndTypes) {
            this.idAndTypes = idAndTypes;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Forwards the empty varargs to fetchLeagues, which ignores them. The task has no
            // result type and no onPostExecute, so its only effect is the static field write.
            fetchLeagues(params);
            return null;
        }
        protected Void fetchLeagues(Void... unused) {
            // Runs on the worker thread. The returned list overwrites leagueAndTeams as it is, so
            // callers see the new data only by reading the field again after the task has
            // finished.
            leagueAndTeams = Manager.getInstance().getLeaguesOrTeams(idAndTypes);
            return(null);
        }
    }
}
