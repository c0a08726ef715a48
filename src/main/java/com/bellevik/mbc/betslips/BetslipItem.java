/*
 * Holds one betslip together with a title and a flag for whether its header is shown. Plain
 * getters and setters; the title and header accessors are visible only within this package.
 */
package com.bellevik.mbc.betslips;

import com.bellevik.mbc.ObjectModels.Betslip.Betslip;

class BetslipItem {
    private String title;
    private boolean headerVisible;
    private Betslip betslip;

    public Betslip getBetslip() {
        return betslip;
    }

    public void setBetslip(Betslip betslip) {
        this.betslip = betslip;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    String getTitle() {
        return title;
    }

    boolean isHeaderVisible() {
        return headerVisible;
    }
}
