/*
 * Gson target for Match_Info text: the JSON key "r" holds the event entries that
 * Market.setMatchInfo walks.
 */
package com.bellevik.mbc.ObjectModels.Market;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class MatchInfo implements Serializable {

    @SerializedName("r")
    private List<MatchInfoData> matchInfo;

    List<MatchInfoData> getMatchInfo() {
        return matchInfo;
    }

}
