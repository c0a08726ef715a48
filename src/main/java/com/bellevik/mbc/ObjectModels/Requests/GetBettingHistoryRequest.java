package com.bellevik.mbc.ObjectModels.Requests;

public class GetBettingHistoryRequest {
    private final String AccountId;
    private final String DeviceToken;
    private final String LastCheckDate;
    private final int SiteId;

    public GetBettingHistoryRequest(String accountId, String deviceToken, String lastCheckDate){
        AccountId = accountId;
        DeviceToken = deviceToken; //used to identify device uniquely
        LastCheckDate = lastCheckDate; //get betting history since  this date
        // SiteId is fixed at 22 for every request; no constructor parameter can change it.
        SiteId = 22;
    }
}
