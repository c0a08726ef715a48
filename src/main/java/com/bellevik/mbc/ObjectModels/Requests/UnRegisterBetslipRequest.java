/*
 * Request body naming an account, a device token and the betslip ids to unregister. The ids are
 * strings here, and the caller's list is kept by reference.
 */
package com.bellevik.mbc.ObjectModels.Requests;

import java.util.ArrayList;

public class UnRegisterBetslipRequest {
    private final String AccountId;
    private final String DeviceToken;
    private final ArrayList<String> BetslipMaltaIds;

    public UnRegisterBetslipRequest(String accountId, String deviceToken, ArrayList<String> betslipMaltaIds){
        AccountId = accountId;
        DeviceToken = deviceToken;
        BetslipMaltaIds = betslipMaltaIds;
    }
}
