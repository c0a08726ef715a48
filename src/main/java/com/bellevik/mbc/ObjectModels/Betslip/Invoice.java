/*
 * Holds a betslip's invoice: barcode, date text, total stake and payout, an id and precalculated
 * values, all read from the betslip JSON by field name.
 */
package com.bellevik.mbc.ObjectModels.Betslip;

import java.io.Serializable;

public class Invoice implements Serializable {
    /**
     * Betslip.getURL appends this barcode to its app link.
     */
    private String BarCode;
    private String EBetslipDate;
    private double TotalPayout;
    private double TotalStake;
    private String MaltaId;
    /**
     * This field has no setter, so its value comes only from deserialization.
     */
    private ProtoPrecalculatedValues ProtoPrecalculatedValues;


    public String getBarCode() {
        return BarCode;
    }

    public String getEBetslipDate() {
        return EBetslipDate;
    }

    public String getMaltaId() {
        return MaltaId;
    }

    public ProtoPrecalculatedValues getProtoPrecalculatedValues() {
        return ProtoPrecalculatedValues;
    }

    public double getTotalPayout() {
        return TotalPayout;
    }

    public double getTotalStake() {
        return TotalStake;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public void setEBetslipDate(String EBetslipDate) {
        this.EBetslipDate = EBetslipDate;
    }

    public void setMaltaId(String maltaId) {
        MaltaId = maltaId;
    }

    public void setTotalPayout(double totalPayout) {
        TotalPayout = totalPayout;
    }

    public void setTotalStake(double totalStake) {
        TotalStake = totalStake;
    }
}
