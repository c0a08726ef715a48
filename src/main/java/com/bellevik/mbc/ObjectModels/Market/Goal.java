/*
 * Serializable record of one goal: its minute, scorer, side, and home and away score values. The
 * player and side setters are package-private, so only code in this package can set them, while
 * the other setters are public. Without an equals override, goals compare by identity.
 */
package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

public class Goal implements Serializable {
    private int minute;
    private String player;
    private int scoreAway;
    private int scoreHome;
    private Market.MatchSide side;

    public int getMinute() {
        return minute;
    }

    public String getPlayer() {
        return player;
    }

    public int getScoreAway() {
        return scoreAway;
    }

    public int getScoreHome() {
        return scoreHome;
    }

    public Market.MatchSide getSide() {
        return side;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    void setPlayer(String player) {
        this.player = player;
    }

    public void setScoreAway(int scoreAway) {
        this.scoreAway = scoreAway;
    }

    public void setScoreHome(int scoreHome) {
        this.scoreHome = scoreHome;
    }

    void setSide(Market.MatchSide side) {
        this.side = side;
    }
}
