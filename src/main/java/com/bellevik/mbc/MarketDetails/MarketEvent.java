/*
 * Holds one row of the live match list: a goal, a card, a substitution or a text separator, with
 * the minute the row is sorted and shown by.
 */
package com.bellevik.mbc.MarketDetails;

import com.bellevik.mbc.ObjectModels.Market.Card;
import com.bellevik.mbc.ObjectModels.Market.Goal;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Market.Substitution;

public class MarketEvent {

    /**
     * Row kinds, each holding an int value alongside its name.
     */
    enum EventType {
        SEPERATOR(0), GOAL(1), CARD(2), SUBSTITUTION(3);
        private final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    private int minute;
    private EventType type;
    private Goal goal;
    private Card card;
    private Market market;
    private Substitution substitution;
    /**
     * Starts empty rather than null, because the live-list sort reads the text length of every row
     * and only separators set the text.
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    EventType getType() {
        return type;
    }

    void setType(EventType type) {
        this.type = type;
    }

    Goal getGoal() {
        return goal;
    }

    void setGoal(Goal goal) {
        this.goal = goal;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    Substitution getSubstitution() {
        return substitution;
    }

    void setSubstitution(Substitution substitution) {
        this.substitution = substitution;
    }

    public void setText(String s) {
        text = s;
    }
}
