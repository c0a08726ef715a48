/*
 * Response whose only content is the list of market ids returned for a schedule.
 */
package com.bellevik.mbc.ObjectModels.Responses;

import java.io.Serializable;
import java.util.ArrayList;

public class GetScheduleResponse implements Serializable {
    private ArrayList<Long> MarketIds;

    public ArrayList<Long> getMarketIds() {
        return MarketIds;
    }
}
