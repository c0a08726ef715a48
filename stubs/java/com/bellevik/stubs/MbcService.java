// Stand-in for the MBC web service (http://api.sportsbook.example/Web.MBC.Service.svc/<Op>), which can't be had here:
// a plain HTTP server on 127.0.0.1 serving the 13 operations the app calls (all POST with a JSON body), each answer
// computed from its own data file (stubs/mbc-data.json: leagues, teams, matches, shop betslips, bookmaker accounts)
// and what it was sent. Per-account state (customers, links, registered betslips, follows, preferences) is in memory.
// The app reaches it through the system property "mbc.service.url" set to baseUrl() (see http/HttpConnector).
// Data file dates are relative (dayOffset + time, minutesFromNow kept on today, placedHoursAgo), fixed when the service starts.
// Run: java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/java/com/bellevik/stubs/MbcService.java
//      [stubs/mbc-data.json] [8080]   (prints the base URL and serves until killed)
package com.bellevik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MbcService {

    private static final String PATH = "/Web.MBC.Service.svc/";
    private static final DateTimeFormatter MATCH_START = DateTimeFormatter.ofPattern("M/dd/yyyy h:mm:ss a", Locale.US);
    private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd[ ]['T']HH:mm:ss");

    private final HttpServer server;

    // The data file, indexed (dates relative to the moment the service started)
    private final Map<Long, JsonObject> categories = new HashMap<>();
    private final List<JsonObject> leaguesAndTeams = new ArrayList<>();
    private final Map<Long, JsonObject> matches = new LinkedHashMap<>();        // by Market_Id
    private final Map<Long, LocalDateTime> matchStart = new HashMap<>();
    private final Map<String, JsonObject> betslips = new LinkedHashMap<>();     // by barcode (malta id + PIN)
    private final Map<String, Instant> betslipPlaced = new HashMap<>();
    private final Map<String, Instant> betslipChanged = new HashMap<>();        // placed date, or its last change
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();     // bookmaker accounts by username

    // What the app sent, per customer account id
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, String> linkedAccounts = new HashMap<>();         // account id -> bookmaker username
    private final Map<String, Set<String>> registeredBetslips = new HashMap<>(); // account id -> barcodes
    private final Map<String, JsonObject> followed = new HashMap<>();           // account id -> {Leagues, Teams}
    private final Map<String, JsonObject> preferences = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    private MbcService(File dataFile, int port) throws IOException {
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    // port 0 = any free port
    public static MbcService start(File dataFile, int port) {
        try {
            return new MbcService(dataFile, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        MbcService service = start(new File(args.length > 0 ? args[0] : "stubs/mbc-data.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(service.baseUrl());
    }

    // ---- What a test may look at ----

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized JsonObject customer(String accountId) {
        return copy(customers.get(accountId));
    }

    public synchronized String linkedAccount(String accountId) {
        return linkedAccounts.get(accountId);
    }

    public synchronized Set<String> registeredBetslips(String accountId) {
        return new LinkedHashSet<>(registeredBetslips.getOrDefault(accountId, Collections.<String>emptySet()));
    }

    // {"Leagues":[translation ids], "Teams":[translation ids]} as last sent by RegisterLeaguesAndTeams
    public synchronized JsonObject followed(String accountId) {
        return copy(followed.get(accountId));
    }

    public synchronized JsonObject notificationPreferences(String accountId) {
        return copy(preferences.get(accountId));
    }

    // A betslip's result comes in (as the bookmaker settles it): it shows in the next betting history
    public synchronized void settleBetslip(String barCode, int statusId, double returnAmount) {
        JsonObject b = betslips.get(barCode);
        if (b == null) throw new IllegalArgumentException("No betslip " + barCode);
        b.addProperty("BetSlipStatusId", statusId);
        b.addProperty("ReturnAmount", returnAmount);
        betslipChanged.put(barCode, Instant.now());
    }

    // ---- The data file ----

    private void load(File dataFile) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        for (JsonElement e : data.getAsJsonArray("categories"))
            categories.put(e.getAsJsonObject().get("CategoryId").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("leaguesAndTeams"))
            leaguesAndTeams.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("matches")) {
            JsonObject m = e.getAsJsonObject();
            long id = m.get("Market_Id").getAsLong();
            matches.put(id, m);
            // a match given in minutes from now stays on today's date, whatever the hour
            LocalDateTime today = LocalDate.now().atStartOfDay(), start = m.has("minutesFromNow")
                    ? now.plusMinutes(m.get("minutesFromNow").getAsLong()) : null;
            if (start != null) start = start.isBefore(today) ? today : start.isBefore(today.plusDays(1)) ? start : today.plusMinutes(1439);
            matchStart.put(id, start != null ? start
                    : LocalDate.now().plusDays(m.get("dayOffset").getAsLong()).atTime(LocalTime.parse(m.get("time").getAsString())));
        }
        for (JsonElement e : data.getAsJsonArray("betslips")) {
            JsonObject b = e.getAsJsonObject();
            String barCode = b.get("MaltaId").getAsString() + b.get("Pin").getAsString();
            betslips.put(barCode, b);
            betslipPlaced.put(barCode, Instant.now().truncatedTo(ChronoUnit.SECONDS)
                    .minus(b.get("placedHoursAgo").getAsLong(), ChronoUnit.HOURS));
            betslipChanged.put(barCode, betslipPlaced.get(barCode));
        }
        for (JsonElement e : data.getAsJsonArray("accounts"))
            accounts.put(e.getAsJsonObject().get("Username").getAsString(), e.getAsJsonObject());
    }

    private JsonObject leagueOrTeam(long id, int type) {
        for (JsonObject o : leaguesAndTeams)
            if (o.get("Id").getAsLong() == id && o.get("ApplicationObjectTypeId").getAsInt() == type)
                return o;
        return null;
    }

    // A match in the shape of ObjectModels/Market/Market
    private JsonObject market(long marketId) {
        JsonObject m = matches.get(marketId);
        JsonObject league = leagueOrTeam(m.get("league").getAsLong(), 3);
        JsonObject home = leagueOrTeam(m.get("home").getAsLong(), 4);
        JsonObject away = leagueOrTeam(m.get("away").getAsLong(), 4);
        JsonObject category = categories.get(league.get("CategoryId").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("Market_Id", marketId);
        o.addProperty("Short_Id", marketId % 10000);
        o.addProperty("Betradar_Id", 11000000 + marketId);
        o.addProperty("Market_Translation_Id", 500000 + marketId);
        o.addProperty("MarketName", home.get("Name").getAsString() + " v " + away.get("Name").getAsString());
        o.addProperty("Start_Date", MATCH_START.format(matchStart.get(marketId)));
        o.addProperty("SportName", "Soccer");
        o.addProperty("Sport_Id", 1);
        o.addProperty("Sport_Translation_Id", 2);
        o.addProperty("Sport_Type_Id", 2);
        o.addProperty("CategoryName", category.get("Name").getAsString());
        o.addProperty("Category_Id", category.get("CategoryId").getAsLong());
        o.addProperty("Category_Translation_Id", category.get("TranslationId").getAsLong());
        o.addProperty("CategoryImageUrl", category.get("FlagUrl").getAsString());
        o.addProperty("TournamentName", league.get("Name").getAsString());
        o.addProperty("Tournament_Id", league.get("Id").getAsLong());
        o.addProperty("Tournament_Translation_Id", league.get("TranslationId").getAsLong());
        o.addProperty("Competitor1Name", home.get("Name").getAsString());
        o.addProperty("Competitor1TranslationId", home.get("TranslationId").getAsLong());
        o.addProperty("Competitor1CrestUrl", home.get("CrestUrl").getAsString());
        o.addProperty("Competitor2Name", away.get("Name").getAsString());
        o.addProperty("Competitor2TranslationId", away.get("TranslationId").getAsLong());
        o.addProperty("Competitor2CrestUrl", away.get("CrestUrl").getAsString());
        o.addProperty("Coupon_Id", 1);
        o.addProperty("Site_Id", 22);
        o.addProperty("Event_Count", 40);
        o.addProperty("Has_HRDR", false);
        o.addProperty("Is_Outright", false);
        o.addProperty("Will_Go_Live", true);
        o.addProperty("Is_Live", m.has("Is_Live") && m.get("Is_Live").getAsBoolean());
        o.addProperty("Status_Id", m.has("Status_Id") ? m.get("Status_Id").getAsInt() : 1);
        o.addProperty("Status_Code", 0);
        o.addProperty("Minute", m.has("Minute") ? m.get("Minute").getAsInt() : 0);
        // Match_Info and Match_Results travel as JSON strings
        if (m.has("Match_Info")) o.addProperty("Match_Info", m.get("Match_Info").toString());
        if (m.has("Match_Results")) o.addProperty("Match_Results", m.get("Match_Results").toString());
        return o;
    }

    // A betslip in the shape of ObjectModels/Betslip/Betslip
    private JsonObject betslip(String barCode, boolean manual) {
        JsonObject b = betslips.get(barCode);
        String placed = ISO_UTC.format(betslipPlaced.get(barCode));
        JsonObject invoice = new JsonObject();
        invoice.addProperty("BarCode", barCode);
        invoice.addProperty("MaltaId", b.get("MaltaId").getAsString());
        invoice.addProperty("EBetslipDate", placed);
        invoice.addProperty("TotalStake", b.get("TotalStake").getAsDouble());
        invoice.addProperty("TotalPayout", b.get("TotalPayout").getAsDouble());
        JsonObject proto = new JsonObject();
        JsonArray groupsAndOdds = new JsonArray();
        JsonArray selections = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("Selections")) {
            JsonObject s = e.getAsJsonObject();
            long marketId = s.get("match").getAsLong();
            JsonObject m = market(marketId);
            JsonObject o = new JsonObject();
            o.addProperty("MarketId", String.valueOf(marketId));
            o.addProperty("MarketName", m.get("Short_Id").getAsString() + " " + m.get("MarketName").getAsString());
            o.addProperty("LeagueName", m.get("TournamentName").getAsString());
            o.addProperty("StartDate", m.get("Start_Date").getAsString());
            o.addProperty("EventName", s.get("EventName").getAsString());
            o.addProperty("EventItemName", s.get("EventItemName").getAsString());
            o.addProperty("Odds", s.get("Odds").getAsDouble());
            o.addProperty("IsInplay", false);
            o.addProperty("IsBanker", false);
            o.addProperty("ResultTypeId", 0);
            o.addProperty("Group", 0);
            o.addProperty("IsHrdr", false);
            selections.add(o);
            groupsAndOdds.add(s.get("EventItemName").getAsString() + "@" + s.get("Odds").getAsString());
        }
        proto.add("GroupsAndOdds", groupsAndOdds);
        proto.addProperty("MinWinnings", b.get("TotalPayout").getAsDouble());
        invoice.add("ProtoPrecalculatedValues", proto);
        JsonObject details = new JsonObject();
        details.addProperty("BetSlipStatusId", b.get("BetSlipStatusId").getAsInt());
        details.addProperty("PlacedDate", placed);
        details.addProperty("IsDeleted", false);
        details.addProperty("IsManuallyInserted", manual);
        details.addProperty("ReturnAmount", b.get("ReturnAmount").getAsDouble());
        JsonObject o = new JsonObject();
        if (!b.has("withoutInvoice")) o.add("Invoice", invoice);
        o.add("AdditionalDetails", details);
        o.add("Selections", selections);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(PATH.length());
        int status = 200;
        JsonObject answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = error(1, op, "Only POST is served");
            } else {
                JsonElement body = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (!body.isJsonObject()) throw new JsonParseException("not a JSON object");
                synchronized (this) {
                    calls.add(op);
                    answer = answer(op, body.getAsJsonObject());
                }
                if (answer == null) {
                    status = 404;
                    answer = error(1, op, "Unknown operation");
                }
            }
        } catch (RuntimeException e) {   // not JSON, or not the shape of the operation's request
            status = 400;
            answer = error(1, op, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private JsonObject answer(String op, JsonObject req) {
        switch (op) {
            case "GetLeagueOrTeam": return searchLeaguesOrTeams(req);
            case "GetLeaguesOrTeams": return getLeaguesOrTeams(req);
            case "GetMarketDetails":
            case "GetMarketsUpdate": return getMarkets(req);
            case "GetSchedule": return getSchedule(req);
            case "RegisterCustomer": return registerCustomer(req);
            case "LinkAccounts": return linkAccounts(req);
            case "UnLinkAccounts": return unLinkAccounts(req);
            case "RegisterBetslip": return registerBetslip(req);
            case "UnRegisterBetslip": return unRegisterBetslip(req);
            case "GetBettingHistory": return getBettingHistory(req);
            case "RegisterNotificationPreferences": return registerNotificationPreferences(req);
            case "RegisterLeaguesAndTeams": return registerLeaguesAndTeams(req);
            default: return null;
        }
    }

    // ---- The operations ----

    // GetLeagueOrTeam: the leagues (3) or teams (4) whose name contains SearchQuery, in any case
    private JsonObject searchLeaguesOrTeams(JsonObject req) {
        String query = text(req, "SearchQuery");
        int type = req.has("ApplicationObjectType") ? req.get("ApplicationObjectType").getAsInt() : 0;
        JsonArray data = new JsonArray();
        if (query != null)
            for (JsonObject o : leaguesAndTeams)
                if (o.get("ApplicationObjectTypeId").getAsInt() == type
                        && o.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT)))
                    data.add(o.deepCopy());
        JsonObject o = new JsonObject();
        o.add("Data", data);
        if (query == null) o.addProperty("Error", "GetLeagueOrTeam: SearchQuery is required");
        return o;
    }

    // GetLeaguesOrTeams: the leagues and teams of the ids and types sent (sport 2 = soccer, the only one served)
    private JsonObject getLeaguesOrTeams(JsonObject req) {
        JsonArray data = new JsonArray();
        long sport = req.has("SportTranslationId") ? req.get("SportTranslationId").getAsLong() : 2;
        if (req.has("LeagueOrTeamIdsAndTypes") && sport == 2)
            for (JsonElement e : req.getAsJsonArray("LeagueOrTeamIdsAndTypes")) {
                JsonObject o = leagueOrTeam(e.getAsJsonObject().get("Id").getAsLong(), e.getAsJsonObject().get("Type").getAsInt());
                if (o != null) data.add(o.deepCopy());
            }
        JsonObject o = new JsonObject();
        o.add("Data", data);
        if (!req.has("LeagueOrTeamIdsAndTypes")) o.addProperty("Error", "GetLeaguesOrTeams: LeagueOrTeamIdsAndTypes is required");
        return o;
    }

    // GetMarketDetails / GetMarketsUpdate: the matches of the ids sent
    private JsonObject getMarkets(JsonObject req) {
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        if (req.has("MarketIds") && req.get("MarketIds").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("MarketIds"))
                if (matches.containsKey(e.getAsLong())) data.add(market(e.getAsLong()));
        } else {
            o.addProperty("Error", "MarketIds is required");
        }
        o.add("Data", data);
        return o;
    }

    // GetSchedule: ids of the matches of the leagues (3) or teams (4) sent whose start day lies in [DateFrom, DateTo]
    private JsonObject getSchedule(JsonObject req) {
        Set<Long> ids = new LinkedHashSet<>();
        if (req.has("TranslationIds") && req.get("TranslationIds").isJsonArray())
            for (JsonElement e : req.getAsJsonArray("TranslationIds")) ids.add(e.getAsLong());
        if (req.has("TranslationId") && req.get("TranslationId").getAsLong() != 0) ids.add(req.get("TranslationId").getAsLong());
        int type = req.has("ApplicationObjectType") ? req.get("ApplicationObjectType").getAsInt() : 0;
        JsonArray marketIds = new JsonArray();
        JsonObject o = new JsonObject();
        try {
            if (text(req, "DateFrom") == null || text(req, "DateTo") == null) throw new DateTimeParseException("missing", "", 0);
            LocalDate from = LocalDate.parse(text(req, "DateFrom")), to = LocalDate.parse(text(req, "DateTo"));
            for (Map.Entry<Long, JsonObject> e : matches.entrySet()) {
                JsonObject m = market(e.getKey());
                boolean ofThem = type == 3 ? ids.contains(m.get("Tournament_Translation_Id").getAsLong())
                        : type == 4 && (ids.contains(m.get("Competitor1TranslationId").getAsLong())
                        || ids.contains(m.get("Competitor2TranslationId").getAsLong()));
                LocalDate day = matchStart.get(e.getKey()).toLocalDate();
                if (ofThem && !day.isBefore(from) && !day.isAfter(to)) marketIds.add(e.getKey());
            }
        } catch (DateTimeParseException e) {
            o.addProperty("Error", "GetSchedule: DateFrom and DateTo (yyyy-MM-dd) are required");
        }
        o.add("MarketIds", marketIds);
        return o;
    }

    private JsonObject registerCustomer(JsonObject req) {
        String accountId = text(req, "AccountId");
        if (accountId == null || accountId.isEmpty()) return error(2, "RegisterCustomer", "AccountId is required");
        customers.put(accountId, req.deepCopy());
        return ok();
    }

    // LinkAccounts: links the customer to the bookmaker account, only with that account's password
    private JsonObject linkAccounts(JsonObject req) {
        String accountId = text(req, "AccountId");
        if (accountId == null || accountId.isEmpty()) return error(2, "LinkAccounts", "AccountId is required");
        JsonObject account = accounts.get(text(req, "Username"));
        if (account == null || !account.get("Password").getAsString().equals(text(req, "Password")))
            return error(3, "LinkAccounts", "Wrong username or password");
        linkedAccounts.put(accountId, account.get("Username").getAsString());
        return ok();
    }

    private JsonObject unLinkAccounts(JsonObject req) {
        String accountId = text(req, "AccountId");
        if (accountId == null || accountId.isEmpty()) return error(2, "UnLinkAccounts", "AccountId is required");
        linkedAccounts.remove(accountId);
        return ok();
    }

    // RegisterBetslip: the betslip of the malta id and PIN sent, remembered as registered by this account
    private JsonObject registerBetslip(JsonObject req) {
        String accountId = text(req, "AccountId");
        if (accountId == null || accountId.isEmpty()) return error(2, "RegisterBetslip", "AccountId is required");
        long maltaId = req.has("BetslipMaltaId") ? req.get("BetslipMaltaId").getAsLong() : -1;
        int pin = req.has("BetslipPin") ? req.get("BetslipPin").getAsInt() : -1;
        for (Map.Entry<String, JsonObject> e : betslips.entrySet()) {
            JsonObject b = e.getValue();
            if (Long.parseLong(b.get("MaltaId").getAsString()) == maltaId && Integer.parseInt(b.get("Pin").getAsString()) == pin) {
                registeredBetslips.computeIfAbsent(accountId, k -> new LinkedHashSet<>()).add(e.getKey());
                JsonObject o = ok();
                o.add("Data", betslip(e.getKey(), true));
                return o;
            }
        }
        return error(4, "RegisterBetslip", "Betslip not found");
    }

    // UnRegisterBetslip: forgets the betslips of the malta ids sent (barcodes without their PIN)
    private JsonObject unRegisterBetslip(JsonObject req) {
        String accountId = text(req, "AccountId");
        if (accountId == null || accountId.isEmpty()) return error(2, "UnRegisterBetslip", "AccountId is required");
        if (!req.has("BetslipMaltaIds") || !req.get("BetslipMaltaIds").isJsonArray())
            return error(2, "UnRegisterBetslip", "BetslipMaltaIds is required");
        Set<String> registered = registeredBetslips.getOrDefault(accountId, new LinkedHashSet<String>());
        for (JsonElement e : req.getAsJsonArray("BetslipMaltaIds")) {
            String barCode = null;
            for (JsonObject b : betslips.values())
                if (b.get("MaltaId").getAsString().equals(e.getAsString()))
                    barCode = b.get("MaltaId").getAsString() + b.get("Pin").getAsString();
            if (barCode == null) return error(4, "UnRegisterBetslip", "Betslip not found: " + e.getAsString());
            registered.remove(barCode);
        }
        return ok();
    }

    // GetBettingHistory: the betslips of the linked bookmaker account placed or changed since LastCheckDate (null = all)
    private JsonObject getBettingHistory(JsonObject req) {
        String accountId = text(req, "AccountId");
        String username = accountId == null ? null : linkedAccounts.get(accountId);
        if (username == null) return error(5, "GetBettingHistory", "No bookmaker account is linked");
        Instant since = null;
        String lastCheck = text(req, "LastCheckDate");
        if (lastCheck != null) {
            try {
                since = LocalDateTime.parse(lastCheck, LOCAL_DATE_TIME).atZone(ZoneId.systemDefault()).toInstant();
            } catch (DateTimeParseException e) {
                return error(2, "GetBettingHistory", "LastCheckDate must be yyyy-MM-dd HH:mm:ss");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : accounts.get(username).getAsJsonArray("Betslips")) {
            String barCode = e.getAsString();
            if (since == null || !betslipChanged.get(barCode).isBefore(since)) list.add(betslip(barCode, false));
        }
        JsonObject o = ok();
        o.add("Betslips", list);
        return o;
    }

    private JsonObject registerNotificationPreferences(JsonObject req) {
        JsonObject file = jsonFile(req);
        if (file == null) return error(2, "RegisterNotificationPreferences", "JsonFile with Account_Id is required");
        preferences.put(file.get("Account_Id").getAsString(), file);
        return ok();
    }

    // RegisterLeaguesAndTeams: Leagues and Teams arrive as JSON arrays of translation ids
    private JsonObject registerLeaguesAndTeams(JsonObject req) {
        JsonObject file = jsonFile(req);
        if (file == null) return error(2, "RegisterLeaguesAndTeams", "JsonFile with Account_Id is required");
        JsonObject follows = new JsonObject();
        for (String key : new String[]{"Leagues", "Teams"}) {
            JsonElement list = file.has(key) ? file.get(key) : new JsonArray();
            if (!list.isJsonArray()) return error(2, "RegisterLeaguesAndTeams", key + " must be a list of ids");
            JsonArray ids = new JsonArray();
            for (JsonElement e : list.getAsJsonArray()) ids.add(e.getAsLong());
            follows.add(key, ids);
        }
        followed.put(file.get("Account_Id").getAsString(), follows);
        return ok();
    }

    // ---- Helpers ----

    private static JsonObject jsonFile(JsonObject req) {
        String json = text(req, "JsonFile");
        if (json == null) return null;
        JsonElement file = new JsonParser().parse(json);
        return file.isJsonObject() && text(file.getAsJsonObject(), "Account_Id") != null ? file.getAsJsonObject() : null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", 0);
        return o;
    }

    // The app shows the text after ':' to the user
    private static JsonObject error(int code, String op, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", code);
        o.addProperty("ErrorMessage", op + ": " + message);
        return o;
    }

    private static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }
}
