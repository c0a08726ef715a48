/*
 * Holds one substitution event that Market.setMatchInfo builds from a feed entry, one object per
 * player going in or out.
 */
package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

public class Substitution implements Serializable {

    private String betradarId;
    /**
     * playerIn and playerOut are set only through their public setters; setMatchInfo fills player
     * and type instead.
     */
    private String playerIn;
    private String playerOut;
    private int minute;
    private String player;
    private Market.MatchSide side;
    private SubstitutionType type;

    public String getBetradarId() {
        return betradarId;
    }

    public int getMinute() {
        return minute;
    }

    public String getPlayer() {
        return player;
    }

    public String getPlayerIn() {
        return playerIn;
    }

    public String getPlayerOut() {
        return playerOut;
    }

    public Market.MatchSide getSide() {
        return side;
    }

    public SubstitutionType getType() {
        return type;
    }

    /**
     * The setters for betradarId, player and side are package-private, so only code in this
     * package can set those fields.
     */
    void setBetradarId(String betradarId) {
        this.betradarId = betradarId;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    void setPlayer(String player) {
        this.player = player;
    }

    public void setPlayerIn(String playerIn) {
        this.playerIn = playerIn;
    }

    public void setPlayerOut(String playerOut) {
        this.playerOut = playerOut;
    }

    void setSide(Market.MatchSide side) {
        this.side = side;
    }

    public void setType(SubstitutionType type) {
        this.type = type;
    }

    /**
     * setMatchInfo picks IN or OUT from the entry's info type; these ids are not read there.
     */
    public enum SubstitutionType {
        IN(1),
        OUT(2);

        private final int id;

        SubstitutionType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

    }
}
