/*
 * Request body linking an account and device to a username and password. Every field is final and
 * set once in the constructor, with SiteId fixed at 22.
 */
package com.bellevik.mbc.ObjectModels.Requests;

public class LinkAccountsRequest {
    private final String AccountId;
    private final String DeviceToken;
    private final String Username;
    private final String Password;
    private final int SiteId;

    public LinkAccountsRequest(String accountId, String deviceToken, String username, String password){
        AccountId = accountId;
        DeviceToken = deviceToken;
        Username = username;
        Password = password;
        SiteId = 22;
    }
}
