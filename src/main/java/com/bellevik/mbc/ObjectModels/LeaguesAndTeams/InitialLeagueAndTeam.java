/*
 * Holds the id, sport translation id and object type of a league or team, with the type taken from
 * the enum nested in GetLeagueOrTeamRequest. Id and type can be read and replaced after
 * construction, while the sport translation id is set only here and has no getter.
 */
package com.bellevik.mbc.ObjectModels.LeaguesAndTeams;

import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;

public class InitialLeagueAndTeam {
    private long id;
    private long sportTranslationId;
    private GetLeagueOrTeamRequest.eApplicationObjectType type;

    public InitialLeagueAndTeam(long id, long sportTranslationId, GetLeagueOrTeamRequest.eApplicationObjectType type) {
        this.id = id;
        this.sportTranslationId = sportTranslationId;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public GetLeagueOrTeamRequest.eApplicationObjectType getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(GetLeagueOrTeamRequest.eApplicationObjectType type) {
        this.type = type;
    }
}
