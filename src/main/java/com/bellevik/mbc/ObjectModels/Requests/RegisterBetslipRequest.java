/*
 * Request body that registers one betslip, identified by BetslipMaltaId and BetslipPin, to an
 * account and device token. Every field is final, and SiteId is always 22.
 */
package com.bellevik.mbc.ObjectModels.Requests;

public class RegisterBetslipRequest {
    private final String AccountId;
    private final String DeviceToken;
    private final long BetslipMaltaId;
    private final int BetslipPin;
    private final int SiteId;

    public RegisterBetslipRequest(String accountId, String deviceToken, long betslipMaltaId, int betslipPin){
        AccountId = accountId;
        DeviceToken = deviceToken; //used to identify device uniquely
        BetslipMaltaId = betslipMaltaId;
        BetslipPin = betslipPin;
        SiteId = 22;
    }
}
