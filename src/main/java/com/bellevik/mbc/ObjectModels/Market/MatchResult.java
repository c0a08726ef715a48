package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

// Field names match the short JSON keys of the match results feed
class MatchResult implements Serializable {

    private String t;
    private String v;

    String getType() {
        return t;
    }

    String getValue() {
        return v;
    }

}
