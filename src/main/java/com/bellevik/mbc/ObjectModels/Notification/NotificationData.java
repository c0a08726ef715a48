package com.bellevik.mbc.ObjectModels.Notification;

import com.google.a.a.c_2;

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
        @c_2(a = "1")
        BETSLIP(1), @c_2(a = "2")
        MARKET(2), @c_2(a = "4")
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
        @c_2(a = "Placed Betslip")
        PLACED("Placed Betslip"),
        @c_2(a = "Won Betslip")
        WON("Won Betslip"),
        @c_2(a = "Lost Betslip")
        LOST("Lost Betslip"),
        @c_2(a = "Cancelled Betslip")
        CANCELLED("Cancelled Betslip"),
        @c_2(a = "Goal")
        GOAL("Goal"),
        @c_2(a = "Yellow card")
        YELLOW("Yellow Card"),
        @c_2(a = "Yellow-Red card")
        YELLOW_RED("Red Card"),
        @c_2(a = "Red card")
        RED("Red Card"),
        @c_2(a = "Substitution_In")
        SUB_IN("Substitution_In"),
        @c_2(a = "Substitution_Out")
        SUB_OUT("Substitution_Out"),
        @c_2(a = "1st half")
        STARTED("Match Started"),
        @c_2(a = "Halftime")
        HT("Halftime"),
        @c_2(a = "2nd half")
        SECOND_HALF("2nd Half Started"),
        @c_2(a = "1st Extra")
        FIRST_EXTRA("1st Extra Started"),
        @c_2(a = "2nd Extra")
        SECOND_EXTRA("2nd Extra Started"),
        @c_2(a = "Penalties")
        PENALTIES("Penalties Started"),
        @c_2(a = "AET")
        AET("Match Ended after extra time"),
        @c_2(a = "AP")
        AP("Match Ended after penalties"),
        @c_2(a = "Ended")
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
