/*
 * Request body for a schedule lookup over a date range, built either for one translation id or for
 * a list of them. Each constructor fills only its own id field and leaves the other at 0 or null.
 * Both constructors set SiteId to 22.
 */
package com.bellevik.mbc.ObjectModels.Requests;

import java.util.List;

public class GetScheduleRequest {
    private long TranslationId;
    private List<Long> TranslationIds;
    private final int ApplicationObjectType;
    private final String DateFrom;
    private final String DateTo;
    private final int SiteId;

    public GetScheduleRequest(long translationId, int applicationObjectType, String dateFrom, String dateTo){
        TranslationId = translationId  ;
        ApplicationObjectType = applicationObjectType;
        DateFrom = dateFrom;
        DateTo = dateTo;
        SiteId = 22;
    }

    public GetScheduleRequest(List<Long> translationIds, int applicationObjectType, String dateFrom, String dateTo){
        TranslationIds = translationIds  ;
        ApplicationObjectType = applicationObjectType;
        DateFrom = dateFrom;
        DateTo = dateTo;
        SiteId = 22;
    }
}
