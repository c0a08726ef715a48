/*
 * Request body holding the account id and device token to unlink, with no SiteId field.
 */
package com.bellevik.mbc.ObjectModels.Requests;

public class UnLinkAccountsRequest {
    private final String AccountId;
    private final String DeviceToken;

    public UnLinkAccountsRequest(String accountId, String deviceToken){
        AccountId = accountId;
        DeviceToken = deviceToken;
    }
}
