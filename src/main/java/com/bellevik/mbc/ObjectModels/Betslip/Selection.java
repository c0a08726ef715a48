/*
 * Describes one pick on a betslip: event, league, market and start text, odds, flags and ids, with
 * getters and one setter for the market name.
 */
package com.bellevik.mbc.ObjectModels.Betslip;

import java.io.Serializable;

public class Selection implements Serializable {
    private String EventName;
    private String LeagueName;
    private String EventItemName;
    private String MarketName;
    private String StartDate;
    private String MarketId;
    private double Odds;
    private boolean IsInplay;
    private boolean IsBanker;
    private int ResultTypeId;
    private int Group;
    private boolean IsHrdr;

    public String getEventItemName() {
        return EventItemName;
    }

    public String getEventName() {
        return EventName;
    }

    public int getGroup() {
        return Group;
    }

    public String getLeagueName() {
        return LeagueName;
    }

    public String getMarketId() {
        return MarketId;
    }

    public String getMarketName() {
        return MarketName;
    }

    public double getOdds() {
        return Odds;
    }

    public int getResultTypeId() {
        return ResultTypeId;
    }

    public String getStartDate() {
        return StartDate;
    }

    public boolean isBanker() {
        return IsBanker;
    }

    /**
     * Package-private; Betslip.setTeams reads it to choose between parsing racers from the event
     * item name and parsing teams from the market name.
     */
    boolean isHrdr() {
        return IsHrdr;
    }

    public boolean isInplay() {
        return IsInplay;
    }

    /**
     * Betslip.setTeams calls this on race selections to store the comma-joined racer names.
     */
    public void setMarketName(String marketName) {
        MarketName = marketName;
    }
}
