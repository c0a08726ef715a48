package com.bellevik.mbc.ObjectModels.Requests;

import java.io.Serializable;
import java.util.List;

public class GetLeagueOrTeamRequest implements Serializable {
    private String SearchQuery;
    private int ApplicationObjectType;
    private final int LanguageId;
    private final String CrestSize;
    private final int SiteId;
    private long SportTranslationId;
    private List<IdAndType> LeagueOrTeamIdsAndTypes;

    /**
     * Search form: SportTranslationId stays 0 and LeagueOrTeamIdsAndTypes stays null.
     */
    public GetLeagueOrTeamRequest(String searchQuery, int applicationObjectType, int languageId, String crestSize){
        SearchQuery = searchQuery; //The searched string to match on
        ApplicationObjectType = applicationObjectType; //The app obj type that we try to search - this request can search a single app obj type per request.
        LanguageId = languageId; //Language id used for translations of the application object name returned in the response
        CrestSize = crestSize; //The size of the logo for the league sought.
        SiteId = 22;
    }

    /**
     * Lookup-by-id form: SearchQuery stays null and ApplicationObjectType stays 0, the same code
     * as None.
     */
    public GetLeagueOrTeamRequest(List<IdAndType> leagueOrTeamIdsAndTypes, long sportTranslationId, int languageId, String crestSize){
        LeagueOrTeamIdsAndTypes = leagueOrTeamIdsAndTypes;
        LanguageId = languageId;
        SportTranslationId = sportTranslationId;
        CrestSize = crestSize; //The size of the logo for the league sought.
        SiteId = 22;
    }

    /**
     * Pairs an id with an int type code; nothing here checks Type against eApplicationObjectType.
     */
    public static class IdAndType{
        private final long Id;
        private final int Type;

        public IdAndType(long id, int type){
            Id = id;
            Type = type;
        }
    }

    /**
     * Codes are not contiguous: 0 to 20, then 200 and 220. Pass getValue(), not ordinal(), as
     * applicationObjectType.
     */
    public enum eApplicationObjectType
    {
        None(0),
        Sport(1),				// 1
        Category(2),			// 2
        League(3),		// 3
        Team(4),			// 4
        Player(5),

        Horse(6),				// 6
        Market(7),				// 7

        Event(8),
        Event_Item(9),

        SpecialBetValue(10),
        OddLookupArea(11),
        CouponShopOmrInfo(12),
        MarketShortName(13),

        Season(14),
        LeagueTable(15),
        Comment(16),
        TVChannel(17),
        Currency(18),
        Country(19),
        HighlightTemplate(20),
        TwoCompetitorGameSkelet(200),

        ASPMVC_Site(220);

        private final int id;
        eApplicationObjectType(int id){
            this.id = id;
        }

        /**
         * TwoCompetitorGameSkelet has ordinal 21 but code 200, so only this value is the code.
         */
        public int getValue(){
            return id;
        }
    };
}
