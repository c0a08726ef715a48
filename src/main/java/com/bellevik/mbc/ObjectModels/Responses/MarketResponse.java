/*
 * Response holding an array of markets in Data and an error string. It is readable through getters
 * and can be filled in code through setData and setError.
 */
package com.bellevik.mbc.ObjectModels.Responses;

import com.bellevik.mbc.ObjectModels.Market.Market;

import java.io.Serializable;

public class MarketResponse implements Serializable {
    private Market[] Data;
    private String Error;

    public Market[] getData() {
        return Data;
    }

    public String getError() {
        return Error;
    }

    public void setData(Market[] marketList){
        Data = marketList;
    }
    public void setError(String error){
        Error = error;
    }
}
