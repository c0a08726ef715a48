/*
 * Generic response carrying either a betslip array or a single betslip in Data, along with an
 * error code and message. Only getters exist, so it is filled by deserialization.
 */
package com.bellevik.mbc.ObjectModels.Responses;

import com.bellevik.mbc.ObjectModels.Betslip.Betslip;

import java.io.Serializable;
import java.util.Arrays;

public class BasicResponse implements Serializable{
    private Betslip[] Betslips;
    private Betslip Data;
    private int ErrorCode;
    private String ErrorMessage;

    public Betslip[] getBetslips() {
        return Betslips;
    }

    public Betslip getData() {
        return Data;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    @Override
    public String toString() {
        String s = "ErrorMessage: "+ErrorMessage+" ErrorCode: "+ErrorCode+" Data: "+Data;
        // Arrays.toString prints each betslip's own toString, and it prints "null" when Betslips
        // is absent.
        s += (" Betslips: "+ Arrays.toString(Betslips));
        return s;
    }
}
