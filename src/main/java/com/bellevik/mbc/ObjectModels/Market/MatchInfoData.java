package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

// Field names match the short JSON keys of the match info feed
class MatchInfoData implements Serializable {

    private String b;
    private int c;
    private int i;
    private int m;
    private int n;
    private String p;
    private String s;

    String getB() {
        return b;
    }

    int getC() {
        return c;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    int getM() {
        return m;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    String getP() {
        return p;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

}
