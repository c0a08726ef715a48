/*
 * Response holding a list of leagues or teams in Data and an error string. The setters also let it
 * be filled in code rather than only by deserialization.
 */
package com.bellevik.mbc.ObjectModels.Responses;

import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;

import java.util.ArrayList;

public class GetLeagueOrTeamResponse {
    private ArrayList<LeagueOrTeam> Data;
    private String Error;

    public ArrayList<LeagueOrTeam> getData() {
        return Data;
    }

    public String getError() {
        return Error;
    }

    public void setData(ArrayList<LeagueOrTeam> list){
        Data = list;
    }

    public void setError(String error) {
        Error = error;
    }
}
