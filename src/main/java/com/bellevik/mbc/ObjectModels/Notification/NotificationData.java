/*
 * Holds the payload of a push notification as parsed from JSON: the kind of notification, the two
 * competitors, score, match event, player, minute and receive date, plus a silent flag. Only
 * getters are exposed, so the values arrive through deserialization. Gson's @SerializedName
 * annotations on the nested enums map the incoming strings to constants.
 */
package com.bellevik.mbc.ObjectModels.Notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationData implements Serializable {
    private NotificationType notificationType;
    private String competitor1;
    private String competitor2;
    private long translationId;
    private String score;
    private EventType eventType;
    private String playerName;
    private int minute;
    private String dateReceived;
    private boolean isSilent;

    public enum NotificationType{
        @SerializedName("1")
        BETSLIP(1), @SerializedName("2")
        MARKET(2), @SerializedName("4")
        GET_SCHEDULE(4);

        public final int id;

        NotificationType(int id){
            this.id = id;
        }

        public int getValue(){
            return id;
        };
    };

    public enum EventType{
        @SerializedName("Placed Betslip")
        PLACED("Placed Betslip"),
        @SerializedName("Won Betslip")
        WON("Won Betslip"),
        @SerializedName("Lost Betslip")
        LOST("Lost Betslip"),
        @SerializedName("Cancelled Betslip")
        CANCELLED("Cancelled Betslip"),
        @SerializedName("Goal")
        GOAL("Goal"),
        @SerializedName("Yellow card")
        YELLOW("Yellow Card"),
        @SerializedName("Yellow-Red card")
        YELLOW_RED("Red Card"),
        @SerializedName("Red card")
        RED("Red Card"),
        @SerializedName("Substitution_In")
        SUB_IN("Substitution_In"),
        @SerializedName("Substitution_Out")
        SUB_OUT("Substitution_Out"),
        @SerializedName("1st half")
        STARTED("Match Started"),
        @SerializedName("Halftime")
        HT("Halftime"),
        @SerializedName("2nd half")
        SECOND_HALF("2nd Half Started"),
        @SerializedName("1st Extra")
        FIRST_EXTRA("1st Extra Started"),
        @SerializedName("2nd Extra")
        SECOND_EXTRA("2nd Extra Started"),
        @SerializedName("Penalties")
        PENALTIES("Penalties Started"),
        @SerializedName("AET")
        AET("Match Ended after extra time"),
        @SerializedName("AP")
        AP("Match Ended after penalties"),
        @SerializedName("Ended")
        FT("Match Ended");

        public final String id;

        EventType(String id){
            this.id = id;
        }

        public String getValue(){
            return id;
        }
    };

    public String getCompetitor1() {
        return competitor1;
    }

    public String getCompetitor2() {
        return competitor2;
    }

    public String getDateReceived() {
        return dateReceived;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getMinute() {
        return minute;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getScore() {
        return score;
    }

    public long getTranslationId() {
        return translationId;
    }

    public boolean isSilent() {
        return isSilent;
    }
}
