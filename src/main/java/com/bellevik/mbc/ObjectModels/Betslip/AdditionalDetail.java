/*
 * Holds extra details of a betslip: its status id, placed date text, deleted and manual-insert
 * flags, and return amount.
 */
package com.bellevik.mbc.ObjectModels.Betslip;

import java.io.Serializable;

public class AdditionalDetail implements Serializable {
    /**
     * Field names keep the capitalized spelling of the JSON keys, because Gson fills them by name
     * when a Betslip is read from JSON.
     */
    private int BetSlipStatusId;
    /**
     * Betslip.getPlacedDateForIndexing parses the leading yyyy-MM-dd part of this text.
     */
    private String PlacedDate;
    private boolean IsDeleted;
    private boolean IsManuallyInserted;
    private double ReturnAmount;


    public int getBetSlipStatusId() {
        return BetSlipStatusId;
    }

    public String getPlacedDate() {
        return PlacedDate;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public boolean isManuallyInserted() {
        return IsManuallyInserted;
    }

    public double getReturnAmount() {
        return ReturnAmount;
    }

    public void setBetSlipStatusId(int betSlipStatusId) {
        BetSlipStatusId = betSlipStatusId;
    }

    public void setManuallyInserted(boolean manuallyInserted) {
        IsManuallyInserted = manuallyInserted;
    }

    public void setReturnAmount(double returnAmount) {
        ReturnAmount = returnAmount;
    }
}
