package com.bellevik.mbc.ObjectModels.Requests;

public class RegisterCustomerRequest {
    private final String AccountId;
    private final String DeviceToken;
    private final String UserToken;
    private final int SignInId;
    private final int OsId;
    private final String FullName;
    private final String Email;
    private final String DeviceAndAppInfoJson;
    private final int AppId;
    private final int SiteId;

    /**
     * AppId and SiteId are fixed at 2 and 22. Every other value passes through unchecked,
     * including deviceAndAppInfoJson, which must already be JSON text.
     */
    public RegisterCustomerRequest(String accountId, String deviceToken, String userToken, int signInId, int osId, String fullName, String email, String deviceAndAppInfoJson){
        AccountId = accountId;
        DeviceToken = deviceToken; //used to identify device uniquely
        UserToken = userToken;
        SignInId = signInId; //Stands for the service the user logged in with.
        OsId = osId; //OS id of the user’s device.
        FullName = fullName;
        Email = email;
        DeviceAndAppInfoJson = deviceAndAppInfoJson;  //Info about the user’s device and the app, as json
        AppId = 2;
        SiteId = 22;
    }
}
