/*
 * Read-only holder for precalculated group-and-odds strings and minimum winnings; with no setters,
 * its values arrive only through deserialization.
 */
package com.bellevik.mbc.ObjectModels.Betslip;

import java.io.Serializable;

public class ProtoPrecalculatedValues implements Serializable {
    private String[] GroupsAndOdds;
    private double MinWinnings;

    public String[] getGroupsAndOdds() {
        return GroupsAndOdds;
    }

    public double getMinWinnings() {
        return MinWinnings;
    }
}
