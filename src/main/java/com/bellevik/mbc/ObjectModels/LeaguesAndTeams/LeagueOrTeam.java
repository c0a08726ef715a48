/*
 * Serializable league or team record whose fields are read and written through plain getters and
 * setters; only equals and hashCode hold logic. Two records are equal when names, sport, list
 * text, id and type match and their translation ids line up, with CategoryId and CrestUrl ignored.
 * TranslationId can be read but has no setter, so it keeps its default of 0 unless something
 * outside these setters fills it.
 */
package com.bellevik.mbc.ObjectModels.LeaguesAndTeams;

import android.text.TextUtils;

import java.io.Serializable;

public class LeagueOrTeam implements Serializable {
    private int ApplicationObjectTypeId;
    private long CategoryId;
    private String CrestUrl;
    private long Id;
    private long LeagueTranslationId;
    private String ListOutput;
    private String Name;
    private String SportName;
    private long TeamTranslationId;
    private long TranslationId;

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof LeagueOrTeam)
        {
            LeagueOrTeam team = (LeagueOrTeam) object;
            // TextUtils.equals counts two null strings as equal, so missing names or list text do
            // not break equality. The other object's TranslationId may stand in for its team or
            // league translation id: with this.TeamTranslationId = 5, an object whose
            // TeamTranslationId is 0 but whose TranslationId is 5 passes that clause. The
            // alternates are checked only on the argument, so a.equals(b) can be true while
            // b.equals(a) is false.
            if(TextUtils.equals(team.SportName, SportName) && TextUtils.equals(team.ListOutput, ListOutput) &&
                    team.Id == Id && TextUtils.equals(team.Name, Name) && team.ApplicationObjectTypeId == ApplicationObjectTypeId &&
                    (team.TeamTranslationId == TeamTranslationId || team.TranslationId == TeamTranslationId) &&
                    (team.LeagueTranslationId == LeagueTranslationId || team.TranslationId == LeagueTranslationId))
                sameSame = true;
        }
        return sameSame;
    }

    // Equal objects share Id and type (the translation ids may differ, see equals)
    @Override
    public int hashCode() {
        // Only the low 32 bits of Id take part through the int cast. For example, Id 7 and type 2
        // give 31 * 7 + 2 = 219.
        return 31 * (int) Id + ApplicationObjectTypeId;
    }

    public int getApplicationObjectTypeId() {
        return ApplicationObjectTypeId;
    }

    public long getCategoryId() {
        return CategoryId;
    }

    public String getCrestUrl() {
        return CrestUrl;
    }

    public long getId() {
        return Id;
    }

    public long getLeagueTranslationId() {
        return LeagueTranslationId;
    }

    public String getListOutput() {
        return ListOutput;
    }

    public String getName() {
        return Name;
    }

    public String getSportName() {
        return SportName;
    }

    public long getTeamTranslationId() {
        return TeamTranslationId;
    }

    public long getTranslationId() {
        return TranslationId;
    }

    public void setApplicationObjectTypeId(int applicationObjectTypeId) {
        ApplicationObjectTypeId = applicationObjectTypeId;
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    public void setCrestUrl(String crestUrl) {
        CrestUrl = crestUrl;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setLeagueTranslationId(long leagueTranslationId) {
        LeagueTranslationId = leagueTranslationId;
    }

    public void setListOutput(String listOutput) {
        ListOutput = listOutput;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSportName(String sportName) {
        SportName = sportName;
    }

    public void setTeamTranslationId(long teamTranslationId) {
        TeamTranslationId = teamTranslationId;
    }
}
