package com.bellevik.mbc.betslips;

import com.bellevik.mbc.ObjectModels.Betslip.Betslip;

class BetslipItem {
    private String title;
    private boolean selected;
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

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getTitle() {
        return title;
    }

    boolean isSelected() {
        return selected;
    }
}
