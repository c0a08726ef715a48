/*
 * Holds one betting market's event data and turns two raw JSON strings into display state. Plain
 * fields are filled through their setters. The no-argument setters setTitle, setStartTime,
 * setMatchInfo and setMatchResults each derive values from fields already set, so they must run
 * after those fields hold data. setMatchInfo parses Match_Info with Gson into MatchInfo entries
 * and maps each entry's numeric type and status code through the private enums. From those entries
 * it fills the minute, status flags, status title and the goal, card and substitution lists.
 * setMatchResults parses Match_Results into MatchResult objects and stores live, half-time,
 * full-time and overtime scores as display strings.
 */
package com.bellevik.mbc.ObjectModels.Market;

import com.bellevik.mbc.FormatUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Market implements Serializable {

    private int Betradar_Id;
    private String CategoryName;
    private int Category_Id;
    private int Category_Translation_Id;
    private String Competitor1Name;
    private String Competitor1CrestUrl;
    private int Competitor1TranslationId;
    private String Competitor2Name;
    private String Competitor2CrestUrl;
    private int Competitor2TranslationId;
    private int Coupon_Id;
    /**
     * Overwritten with the parse-time clock when setMatchInfo sees one of the three ended
     * statuses.
     */
    private String End_Date;
    private int Event_Count;
    private boolean Has_HRDR;
    private boolean Is_Live;
    private boolean Is_Outright;
    private String MarketName;
    private int Market_Id;
    private int Market_Translation_Id;
    /**
     * JSON text whose "r" array setMatchInfo reads; null makes setMatchInfo do nothing.
     */
    private String Match_Info;
    /**
     * JSON array of type/value results read by setMatchResults; null leaves the four score strings
     * as they were.
     */
    private String Match_Results;
    /**
     * Overwritten by setMatchInfo for each match-time entry, so the last such entry in the array
     * wins.
     */
    private int Minute;
    private int Short_Id;
    private int Site_Id;
    private String SportName;
    private int Sport_Id;
    private int Sport_Translation_Id;
    private int Sport_Type_Id;
    /**
     * Source text for setStartTime, so it must be set before that call.
     */
    private String Start_Date;
    private int Status_Code;
    private int Status_Id;
    private String TournamentName;
    private int Tournament_Id;
    private int Tournament_Translation_Id;
    private boolean Will_Go_Live;
    /**
     * The three lists are final and only appended to, and setMatchInfo adds to them on each call,
     * so calling it twice on the same Match_Info adds every event again. The getters return these
     * same list objects, so changes made by callers are seen here.
     */
    private final List<Card> cards = new ArrayList<>();
    private final List<Goal> goals = new ArrayList<>();
    private final List<Substitution> substitutions = new ArrayList<>();
    /**
     * Set by setMatchInfo: true for running periods and breaks, false for not-started and ended
     * statuses; other statuses leave it as it was.
     */
    private boolean isPlayed;
    private String betslipId;
    private String dateModified;
    /**
     * Null until setTitle is called.
     */
    private String title;
    /**
     * Null until setStartTime derives it from Start_Date.
     */
    private String startTime;
    private String CategoryImageUrl;
    /**
     * Scores written by setMatchResults with colons replaced, e.g. "2:1" stored as "2 - 1"; each
     * stays null while no result of its type has been seen.
     */
    private String otScore;
    private String liveScore;
    private String htScore;
    private String ftScore;
    /**
     * Status flags that setMatchInfo only ever sets to true and nothing here clears, so for
     * example isHt stays true after the second half starts.
     */
    private boolean isOt;
    private boolean isHt;
    private boolean isFt;
    private boolean isAp;
    private boolean isCancelled;
    /**
     * Title of the last status entry whose code matched a known constant; null if none did.
     */
    private String statusTitle;

    public String getStartTime() {
        return startTime;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public String getOtScore() {
        return otScore;
    }

    public String getLiveScore() {
        return liveScore;
    }

    public String getHtScore() {
        return htScore;
    }

    public String getFtScore() {
        return ftScore;
    }

    public boolean isOt() {
        return isOt;
    }

    public boolean isHt() {
        return isHt;
    }

    public boolean isFt() {
        return isFt;
    }

    public boolean isAp() {
        return isAp;
    }

    public int getBetradar_Id() {
        return Betradar_Id;
    }

    public void setBetradar_Id(int betradar_Id) {
        Betradar_Id = betradar_Id;
    }

    public String getBetslipId() {
        return betslipId;
    }

    public void setBetslipId(String betslipId) {
        this.betslipId = betslipId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getCategory_Id() {
        return Category_Id;
    }

    public void setCategory_Id(int category_Id) {
        Category_Id = category_Id;
    }

    public int getCategory_Translation_Id() {
        return Category_Translation_Id;
    }

    public void setCategory_Translation_Id(int category_Translation_Id) {
        Category_Translation_Id = category_Translation_Id;
    }

    public String getCompetitor1Name() {
        return Competitor1Name;
    }

    public void setCompetitor1Name(String competitor1Name) {
        Competitor1Name = competitor1Name;
    }

    public String getCompetitor1CrestUrl() {
        return Competitor1CrestUrl;
    }

    public void setCompetitor1CrestUrl(String competitor1CrestUrl) {
        Competitor1CrestUrl = competitor1CrestUrl;
    }

    public int getCompetitor1TranslationId() {
        return Competitor1TranslationId;
    }

    public void setCompetitor1TranslationId(int competitor1TranslationId) {
        Competitor1TranslationId = competitor1TranslationId;
    }

    public String getCompetitor2Name() {
        return Competitor2Name;
    }

    public void setCompetitor2Name(String competitor2Name) {
        Competitor2Name = competitor2Name;
    }

    public String getCompetitor2CrestUrl() {
        return Competitor2CrestUrl;
    }

    public void setCompetitor2CrestUrl(String competitor2CrestUrl) {
        Competitor2CrestUrl = competitor2CrestUrl;
    }

    public int getCompetitor2TranslationId() {
        return Competitor2TranslationId;
    }

    public void setCompetitor2TranslationId(int competitor2TranslationId) {
        Competitor2TranslationId = competitor2TranslationId;
    }

    public int getCoupon_Id() {
        return Coupon_Id;
    }

    public String getEnd_Date() {
        return End_Date;
    }

    public void setEnd_Date(String end_Date) {
        End_Date = end_Date;
    }

    public int getEvent_Count() {
        return Event_Count;
    }

    public void setEvent_Count(int event_Count) {
        Event_Count = event_Count;
    }

    public boolean isHas_HRDR() {
        return Has_HRDR;
    }

    public void setHas_HRDR(boolean has_HRDR) {
        Has_HRDR = has_HRDR;
    }

    public boolean is_Live() {
        return Is_Live;
    }

    public void setIs_Live(boolean is_Live) {
        Is_Live = is_Live;
    }

    public boolean is_Outright() {
        return Is_Outright;
    }

    public void setIs_Outright(boolean is_Outright) {
        Is_Outright = is_Outright;
    }

    public String getMarketName() {
        return MarketName;
    }

    public void setMarketName(String marketName) {
        MarketName = marketName;
    }

    public int getMarket_Id() {
        return Market_Id;
    }

    public void setMarket_Id(int market_Id) {
        Market_Id = market_Id;
    }

    public int getMarket_Translation_Id() {
        return Market_Translation_Id;
    }

    public void setMarket_Translation_Id(int market_Translation_Id) {
        Market_Translation_Id = market_Translation_Id;
    }

    public String getMatch_Info() {
        return Match_Info;
    }

    public void setMatch_Info(String match_Info) {
        Match_Info = match_Info;
    }

    public String getMatch_Results() {
        return Match_Results;
    }

    public void setMatch_Results(String match_Results) {
        Match_Results = match_Results;
    }

    public int getMinute() {
        return Minute;
    }

    public void setMinute(int minute) {
        Minute = minute;
    }

    public int getShort_Id() {
        return Short_Id;
    }

    public void setShort_Id(int short_Id) {
        Short_Id = short_Id;
    }

    public int getSite_Id() {
        return Site_Id;
    }

    public void setSite_Id(int site_Id) {
        Site_Id = site_Id;
    }

    public String getSportName() {
        return SportName;
    }

    public void setSportName(String sportName) {
        SportName = sportName;
    }

    public int getSport_Id() {
        return Sport_Id;
    }

    public void setSport_Id(int sport_Id) {
        Sport_Id = sport_Id;
    }

    public int getSport_Translation_Id() {
        return Sport_Translation_Id;
    }

    public void setSport_Translation_Id(int sport_Translation_Id) {
        Sport_Translation_Id = sport_Translation_Id;
    }

    public int getSport_Type_Id() {
        return Sport_Type_Id;
    }

    public void setSport_Type_Id(int sport_Type_Id) {
        Sport_Type_Id = sport_Type_Id;
    }

    public String getStart_Date() {
        return Start_Date;
    }

    public void setStart_Date(String start_Date) {
        Start_Date = start_Date;
    }

    public int getStatus_Code() {
        return Status_Code;
    }

    public void setStatus_Code(int status_Code) {
        Status_Code = status_Code;
    }

    public int getStatus_Id() {
        return Status_Id;
    }

    public void setStatus_Id(int status_Id) {
        Status_Id = status_Id;
    }

    public String getTournamentName() {
        return TournamentName;
    }

    public void setTournamentName(String tournamentName) {
        TournamentName = tournamentName;
    }

    public int getTournament_Id() {
        return Tournament_Id;
    }

    public void setTournament_Id(int tournament_Id) {
        Tournament_Id = tournament_Id;
    }

    public int getTournament_Translation_Id() {
        return Tournament_Translation_Id;
    }

    public void setTournament_Translation_Id(int tournament_Translation_Id) {
        Tournament_Translation_Id = tournament_Translation_Id;
    }

    public boolean isWill_Go_Live() {
        return Will_Go_Live;
    }

    public void setWill_Go_Live(boolean will_Go_Live) {
        Will_Go_Live = will_Go_Live;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes no argument and builds the title from CategoryName and TournamentName, e.g. "A" and
     * "B" give "A - B". A null name appears as the text "null", so set both names first.
     */
    public void setTitle() {
        this.title = this.CategoryName + " - " + this.TournamentName;
    }

    public String getCategoryImageUrl() {
        return CategoryImageUrl;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        CategoryImageUrl = categoryImageUrl;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Returns the same list object, not a copy; it holds yellow, red and yellow-red cards in feed
     * order.
     */
    public List<Card> getCards() {
        return cards;
    }

    public List<Goal> getGoals() {
        return goals;
    }

    public List<Substitution> getSubstitutions() {
        return substitutions;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    /**
     * Side of the pitch for events. setMatchInfo maps the feed's side codes 1 and 2 to HOME and
     * AWAY by literal value, not through getValue, so changing these ids does not change that
     * mapping.
     */
    public enum MatchSide {

        HOME(1),
        AWAY(2);

        private final int id;

        MatchSide(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

    }

    /**
     * Scans every constant and keeps the last one whose id equals value; the ids are distinct, so
     * at most one matches. Returns null when none does, e.g. 5 gives YELLOW_CARD and 9 gives null.
     */
    private MatchInfoType getMatchInfoTypeNameByValue(int value) {

        MatchInfoType selectedMatchInfoType = null;

        for (MatchInfoType e : MatchInfoType.values()) {
            selectedMatchInfoType = e.getValue() == value ? e : selectedMatchInfoType;
        }

        return selectedMatchInfoType;

    }

    /**
     * Same scan over the status codes, e.g. 31 gives HALFTIME and 5 gives null, which setMatchInfo
     * treats as no status change.
     */
    private MatchInfoStatusCode getMatchInfoStatusCodeNameByValue(int value) {

        MatchInfoStatusCode selectedMatchInfoStatusCode = null;

        for (MatchInfoStatusCode e : MatchInfoStatusCode.values()) {
            selectedMatchInfoStatusCode = e.getValue() == value ? e : selectedMatchInfoStatusCode;
        }

        return selectedMatchInfoStatusCode;

    }

    /**
     * Reads Start_Date, so it must be set first; the time text itself comes from
     * FormatUtils.extractTime.
     */
    public void setStartTime() {
        this.startTime = FormatUtils.extractTime(this.Start_Date);
    }

    /**
     * Walks the entries in array order, so later entries override earlier minute and status values
     * while events accumulate in the lists.
     */
    public void setMatchInfo() {
        if (Match_Info != null) {
            // A new Gson is made on each call; fromJson maps the "r" key onto MatchInfo's list.
            Gson deserializer = new Gson();
            MatchInfo root = deserializer.fromJson(this.Match_Info, MatchInfo.class);
            // Entry order decides the final Minute and statusTitle. For example, status entries 6
            // then 31 leave statusTitle "HALFTIME" with isHt and isPlayed true.
            for (MatchInfoData matchInfo : root.getMatchInfo()) {

                MatchInfoType infoType = getMatchInfoTypeNameByValue(matchInfo.getInfoType());
                // Unknown info types are skipped rather than stopping the whole parse.
                if (infoType == null) continue;
                switch (infoType) {
                    case MATCH_TIME:
                        // parseInt throws NumberFormatException when the match time is null or not
                        // a plain integer. That ends the parse with the lists only partly filled.
                        this.Minute = Integer.parseInt(matchInfo.getMatchTime());
                        break;
                    case STATUS_CODE:
                        MatchInfoStatusCode statusCode = getMatchInfoStatusCodeNameByValue(matchInfo.getStatusCode());
                        // An unknown status code leaves statusTitle and all flags as they were.
                        if (statusCode == null) break;
                        // The title is set before the flag switch, so every known code updates it,
                        // including codes the switch below ignores.
                        statusTitle = statusCode.getStatusTitle();
                        switch (statusCode) {
                            case FIRST_HALF:
                            case SECOND_HALF:
                            case FIRST_EXTRA:
                            case SECOND_EXTRA:
                            case PENALTIES:
                                // Running periods, including extra time and penalties, mark the
                                // match as in play.
                                isPlayed = true;
                                break;
                            case HALFTIME:
                            case EXTRA_TIME_HALFTIME:
                                // Both the normal and the extra-time break set isHt and count as
                                // played.
                                isHt = true;
                                isPlayed = true;
                                break;
                            case ENDED:
                                isFt = true;
                                isPlayed = false;
                                // End_Date becomes the current clock time at parse, not a time
                                // from the feed, so parsing the same data later gives a later end
                                // date.
                                this.End_Date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                                break;
                            case ENDED_AFTER_EXTRA_TIME:
                                // Ending after extra time sets isOt, not isFt.
                                isOt = true;
                                isPlayed = false;
                                this.End_Date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                                break;
                            case ENDED_AFTER_PENALTIES:
                                // Ending after penalties sets isAp only; isFt and isOt stay as
                                // before.
                                isAp = true;
                                isPlayed = false;
                                this.End_Date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                                break;
                            case NOT_STARTED:
                                // Not started clears isPlayed but no other flag.
                                isPlayed = false;
                                break;
                            case CANCELLED:
                                // Cancelled sets isCancelled and leaves isPlayed unchanged.
                                isCancelled = true;
                                break;
                            case ABANDONED:
                            case AWAITING_EXTRA_TIME:
                            case AWAITING_PENALTIES:
                            case OVERTIME:
                            case POSTPONED:
                            case START_DELAYED:
                            case INTERRUPTED:
                            case SUSPENDED:
                                // These codes change only statusTitle, which was already set
                                // above.
                                break;
                        }
                        break;
                    // Each goal entry appends one Goal with the entry's minute, player and side.
                    case GOAL:
                        Goal goal = new Goal();
                        goal.setMinute(matchInfo.getMinute());
                        // A null or empty player name is stored as "TBA"; the same rule applies to
                        // the cards and substitutions below.
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            goal.setPlayer(matchInfo.getPlayer());
                        } else {
                            goal.setPlayer("TBA");
                        }
                        // For side codes other than 1 and 2, setSide is not called before the goal
                        // is added.
                        switch (matchInfo.getSide()) {
                            case 1:
                                goal.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                goal.setSide(MatchSide.AWAY);
                                break;
                        }
                        // Goals stay in feed order; nothing sorts them by minute.
                        goals.add(goal);
                        break;
                    // Yellow, red and yellow-red entries build the same kind of Card and differ
                    // only in CardType; all go into the one cards list.
                    case YELLOW_CARD:
                        Card yellowCard = new Card();
                        yellowCard.setMinute(matchInfo.getMinute());
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            yellowCard.setPlayer(matchInfo.getPlayer());
                        } else {
                            yellowCard.setPlayer("TBA");
                        }
                        yellowCard.setType(Card.CardType.YELLOW);
                        switch (matchInfo.getSide()) {
                            case 1:
                                yellowCard.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                yellowCard.setSide(MatchSide.AWAY);
                                break;
                        }
                        cards.add(yellowCard);
                        break;
                    case RED_CARD:
                        Card redCard = new Card();
                        redCard.setMinute(matchInfo.getMinute());
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            redCard.setPlayer(matchInfo.getPlayer());
                        } else {
                            redCard.setPlayer("TBA");
                        }
                        redCard.setType(Card.CardType.RED);
                        switch (matchInfo.getSide()) {
                            case 1:
                                redCard.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                redCard.setSide(MatchSide.AWAY);
                                break;
                        }
                        cards.add(redCard);
                        break;
                    case YELLOW_RED_CARD:
                        Card yellowRedCard = new Card();
                        yellowRedCard.setMinute(matchInfo.getMinute());
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            yellowRedCard.setPlayer(matchInfo.getPlayer());
                        } else {
                            yellowRedCard.setPlayer("TBA");
                        }
                        yellowRedCard.setType(Card.CardType.YELLOW_RED);
                        switch (matchInfo.getSide()) {
                            case 1:
                                yellowRedCard.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                yellowRedCard.setSide(MatchSide.AWAY);
                                break;
                        }
                        cards.add(yellowRedCard);
                        break;
                    // IN and OUT entries each become a separate Substitution. No pairing of in and
                    // out players is made here, and playerIn and playerOut are not set.
                    case SUBSTITUTION_IN:
                        Substitution substitutionIn = new Substitution();
                        substitutionIn.setMinute(matchInfo.getMinute());
                        substitutionIn.setType(Substitution.SubstitutionType.IN);
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            substitutionIn.setPlayer(matchInfo.getPlayer());
                        } else {
                            substitutionIn.setPlayer("TBA");
                        }
                        // betradarId is copied only when non-empty; otherwise the Substitution
                        // keeps its own default.
                        if (matchInfo.getBetradarId() != null && matchInfo.getBetradarId().length() > 0) {
                            substitutionIn.setBetradarId(matchInfo.getBetradarId());
                        }
                        switch (matchInfo.getSide()) {
                            case 1:
                                substitutionIn.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                substitutionIn.setSide(MatchSide.AWAY);
                                break;
                        }
                        substitutions.add(substitutionIn);
                        break;
                    case SUBSTITUTION_OUT:
                        Substitution substitutionOut = new Substitution();
                        substitutionOut.setMinute(matchInfo.getMinute());
                        substitutionOut.setType(Substitution.SubstitutionType.OUT);
                        if (matchInfo.getPlayer() != null && matchInfo.getPlayer().length() > 0) {
                            substitutionOut.setPlayer(matchInfo.getPlayer());
                        } else {
                            substitutionOut.setPlayer("TBA");
                        }
                        if (matchInfo.getBetradarId() != null && matchInfo.getBetradarId().length() > 0) {
                            substitutionOut.setBetradarId(matchInfo.getBetradarId());
                        }
                        switch (matchInfo.getSide()) {
                            case 1:
                                substitutionOut.setSide(MatchSide.HOME);
                                break;
                            case 2:
                                substitutionOut.setSide(MatchSide.AWAY);
                                break;
                        }
                        substitutions.add(substitutionOut);
                        break;
                }

            }
        }

    }

    /**
     * Parses Match_Results as a JSON array of MatchResult. Types LV, HT, FT and OT fill liveScore,
     * htScore, ftScore and otScore; any other type is ignored, and a later entry of the same type
     * overwrites an earlier one. Does nothing when Match_Results is null, and a score whose type
     * is absent keeps its prior value.
     */
    public void setMatchResults() {
        if (Match_Results != null) {
            Gson deserializer = new Gson();
            // Arrays.asList wraps the parsed array, and the ArrayList copy is only iterated.
            List<MatchResult> results = new ArrayList<>(Arrays.asList(deserializer.fromJson(Match_Results, MatchResult[].class)));
            for (MatchResult result : results) {
                String mType = result.getType();
                String mValue = result.getValue();
                // Every colon is replaced, not only the first, e.g. "1:0" becomes "1 - 0".
                String mFormattedValue = mValue.replace(":", " - ");
                // Type matching is exact and case-sensitive, so "ht" would be ignored.
                if (mType.equals("LV")) {
                    this.liveScore = mFormattedValue;
                }
                if (mType.equals("HT")) {
                    this.htScore = mFormattedValue;
                }
                if (mType.equals("FT")) {
                    this.ftScore = mFormattedValue;
                }
                if (mType.equals("OT")) {
                    this.otScore = mFormattedValue;
                }
            }
        }
    }

    /**
     * Info types carried in each entry's i field; setMatchInfo's switch handles all eight.
     */
    private enum MatchInfoType {


        GOAL(1),
        MATCH_TIME(2),
        SUBSTITUTION_IN(3),
        SUBSTITUTION_OUT(4),
        YELLOW_CARD(5),
        RED_CARD(6),
        YELLOW_RED_CARD(7),
        STATUS_CODE(8);

        private final int id;

        MatchInfoType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

    }

    /**
     * Status codes carried in the n field of status entries. The ids are not contiguous, so
     * lookups compare getValue rather than the ordinal.
     */
    private enum MatchInfoStatusCode {

        NOT_STARTED(0),
        FIRST_HALF(6),
        SECOND_HALF(7),
        HALFTIME(31),
        AWAITING_EXTRA_TIME(32),
        EXTRA_TIME_HALFTIME(33),
        AWAITING_PENALTIES(34),
        OVERTIME(40),
        FIRST_EXTRA(41),
        SECOND_EXTRA(42),
        PENALTIES(50),
        POSTPONED(60),
        START_DELAYED(61),
        CANCELLED(70),
        INTERRUPTED(80),
        SUSPENDED(81),
        ABANDONED(90),
        ENDED(100),
        ENDED_AFTER_EXTRA_TIME(110),
        ENDED_AFTER_PENALTIES(120);


        private final int id;

        MatchInfoStatusCode(int id) {
            this.id = id;
        }

        /**
         * Every constant has a case, so "TBA" would be returned only for a constant added without
         * one. Running periods use mixed case such as "1st Half"; the other titles are upper case.
         */
        public String getStatusTitle() {

            String status = "TBA";

            switch (this) {
                case NOT_STARTED:
                    status = "NOT STARTED";
                    break;
                case HALFTIME:
                    status = "HALFTIME";
                    break;
                case EXTRA_TIME_HALFTIME:
                    status = "EXTRA TIME HALFTIME";
                    break;
                case FIRST_HALF:
                    status = "1st Half";
                    break;
                case SECOND_HALF:
                    status = "2nd Half";
                    break;
                case FIRST_EXTRA:
                    status = "1st Extra";
                    break;
                case SECOND_EXTRA:
                    status = "2nd Extra";
                    break;
                case PENALTIES:
                    status = "PENALTIES";
                    break;
                case ENDED:
                    status = "ENDED";
                    break;
                case ENDED_AFTER_EXTRA_TIME:
                    status = "ENDED AFTER EXTRA TIME";
                    break;
                case ENDED_AFTER_PENALTIES:
                    status = "ENDED AFTER PENALTIES";
                    break;
                case CANCELLED:
                    status = "CANCELLED";
                    break;
                case AWAITING_EXTRA_TIME:
                    status = "AWAITING EXTRA TIME";
                    break;
                case AWAITING_PENALTIES:
                    status = "AWAITING PENALTIES";
                    break;
                case OVERTIME:
                    status = "OVERTIME";
                    break;
                case POSTPONED:
                    status = "POSTPONED";
                    break;
                case START_DELAYED:
                    status = "START DELAYED";
                    break;
                case INTERRUPTED:
                    status = "INTERRUPTED";
                    break;
                case SUSPENDED:
                    status = "SUSPENDED";
                    break;
                case ABANDONED:
                    status = "ABANDONED";
                    break;
            }

            return status;
        }

        public int getValue() {
            return this.id;
        }

    }

}
