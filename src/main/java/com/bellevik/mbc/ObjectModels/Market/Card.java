/*
 * Serializable record of a single card in a match: minute, player, side and one of three card
 * types. equals compares all four fields, with explicit null handling for the player. The side and
 * player setters are package-private, so only code in this package can set them. hashCode is not
 * overridden, so cards that are equal can still hash differently.
 */
package com.bellevik.mbc.ObjectModels.Market;

import java.io.Serializable;

public class Card implements Serializable {
    private int minute;
    private String player;
    private Market.MatchSide side;
    private CardType type;

    @Override
    public boolean equals(Object object) {
    	boolean returnValue = false;
    	if (object instanceof Card) {
    		Card updateCard = (Card) object;
    		// A null player never equals a non-null one, so that case returns before player.equals
    		// could be called on null.
    		if ((player == null && updateCard.getPlayer() != null) || (player != null && updateCard.getPlayer() == null)) {
    			return false;
    		}
    		
    		boolean playerEquals = true;
    		if (player == null && updateCard.getPlayer() == null) {
    			playerEquals = true;
    		} else {
    			playerEquals = player.equals(updateCard.getPlayer());
    		}
    		
            // Type and side are enums and are compared by reference.
            if ((!Card.class.isAssignableFrom(object.getClass())) || (minute != updateCard.minute) ||
                    (type != updateCard.getType()) || (side != updateCard.getSide()) || !playerEquals)
                returnValue = false;
            else
                returnValue =  true;
    	}
        
        return returnValue;
    }

    public int getMinute() {
        return minute;
    }

    public String getPlayer() {
        return player;
    }

    public Market.MatchSide getSide() {
        return side;
    }

    public CardType getType() {
        return type;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    void setPlayer(String player) {
        this.player = player;
    }

    void setSide(Market.MatchSide side) {
        this.side = side;
    }

    public void setType(CardType type) {
        this.type = type;
    }

    /**
     * Numeric ids run 1 to 3 in declaration order and are exposed through getValue.
     */
    public enum CardType {
        YELLOW(1),
        RED(2),
        YELLOW_RED(3);
        private final int id;

        CardType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }
    }
}
