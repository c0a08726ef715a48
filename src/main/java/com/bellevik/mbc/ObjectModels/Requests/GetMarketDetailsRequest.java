/*
 * Request body asking for details of the given market ids, with a language id and crest size.
 * SiteId is fixed at 22 by the constructor, and the caller's list is kept by reference.
 */
package com.bellevik.mbc.ObjectModels.Requests;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMarketDetailsRequest implements Serializable {
    private final ArrayList<Long> MarketIds;
    private final int LanguageId;
    private final String CrestSize;
    private final int SiteId;


    public GetMarketDetailsRequest(ArrayList<Long> marketEventIds, int languageId, String crestSize){
        MarketIds = marketEventIds;
        LanguageId = languageId;
        CrestSize = crestSize;
        SiteId = 22;
    }
}
