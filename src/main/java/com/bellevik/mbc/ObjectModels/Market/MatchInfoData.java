/*
 * Holds one entry of the match info array; Market.setMatchInfo reads each field through the
 * getters below.
 */
package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

// Field names match the short JSON keys of the match info feed
class MatchInfoData implements Serializable {

    private String b;
    private int c;
    /**
     * i selects the MatchInfoType. n matters only for status entries, and s only for match-time
     * entries, where it must hold a plain integer.
     */
    private int i;
    private int m;
    private int n;
    private String p;
    private String s;

    String getBetradarId() {
        return b;
    }

    /**
     * Side code: Market.setMatchInfo maps 1 to home and 2 to away.
     */
    int getSide() {
        return c;
    }

    public int getInfoType() {
        return i;
    }

    public void setInfoType(int i) {
        this.i = i;
    }

    int getMinute() {
        return m;
    }

    public int getStatusCode() {
        return n;
    }

    public void setStatusCode(int n) {
        this.n = n;
    }

    String getPlayer() {
        return p;
    }

    public String getMatchTime() {
        return s;
    }

    public void setMatchTime(String s) {
        this.s = s;
    }

}
