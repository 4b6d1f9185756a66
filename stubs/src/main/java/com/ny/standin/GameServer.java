/*
 * Stand-in for the game's server, which can't be had here (part of StandInServer): POST
 * /game/<ReqName> with a JSON body, answered {"code":200,"data":"<JSON text>"} or
 * {"code":<non-200>,"msg":".."}; PUT/GET /cloud/<gameId>/<gameUid> for the raw cloud save.
 * Game users, saves, profiles and ranks are kept in memory; configuration comes from
 * standin/game-config.json on the class path.
 */
package com.ny.standin;

import static com.ny.standin.StandInServer.GSON;
import static com.ny.standin.StandInServer.integer;
import static com.ny.standin.StandInServer.isInteger;
import static com.ny.standin.StandInServer.need;
import static com.ny.standin.StandInServer.parseObject;
import static com.ny.standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ny.standin.StandInServer.Failure;
import com.ny.standin.StandInServer.Reply;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the game requests that StandInServer routes here. Each piece of state lives in a plain
 * HashMap keyed by "|"-joined strings. StandInServer calls handle and cloud only inside
 * synchronized(this), so one request at a time reads or changes these maps.
 */
final class GameServer {
    /**
     * thirdUid is the account userId sent at login and createTime is in epoch milliseconds.
     */
    private record GameUser(String gameUid, String thirdUid, long createTime) {}

    private record Score(String gameUid, long value, String extInfo, long time) {}

    private record Profile(String nickName, String portrait) {}

    /**
     * Higher value comes first, then the earlier record time, then gameUid in string order. For
     * example, 80, 50 recorded at t1 and 50 recorded at t2 (t1 < t2) sort as 80, 50@t1, 50@t2.
     */
    private static final Comparator<Score> BEST_FIRST = Comparator.comparingLong((Score s) -> -s.value)
            .thenComparingLong(Score::time).thenComparing(Score::gameUid);

    /**
     * Loaded at construction, so a missing resource makes constructing GameServer, and with it
     * StandInServer, fail with IllegalStateException.
     */
    private final JsonObject config = loadConfig();
    /**
     * Holds the same GameUser objects as usersByUid; both maps are written only in gameLogin.
     */
    private final Map<String, GameUser> usersByAccount = new HashMap<>(); // gameId|userId
    private final Map<String, GameUser> usersByUid = new HashMap<>();     // gameId|gameUid
    private final Map<String, String> cloudSaves = new HashMap<>();       // gameId|gameUid
    /**
     * Kept apart from cloudSaves; the same gameUid under two loginTypes has two separate role data
     * texts.
     */
    private final Map<String, String> roleData = new HashMap<>();         // gameId|gameUid|loginType
    private final Map<String, Profile> profiles = new HashMap<>();        // gameId|gameUid
    /**
     * Lets getNewMail hand out each configured mail at most once per game user.
     */
    private final Map<String, Set<String>> mailsSent = new HashMap<>();   // gameId|gameUid -> mail ids
    /** gameId|rankType -> gameUid -> score. */
    private Map<String, Map<String, Score>> ranks = new HashMap<>();
    /** The ranks as they stood at the end of each day. */
    private final Map<LocalDate, Map<String, Map<String, Score>>> dayEnds = new HashMap<>();
    /**
     * The date of the last request; rollDay compares each request's date against it.
     */
    private LocalDate today = LocalDate.now();
    /**
     * A single counter shared by all gameIds, so no two game users get the same gameUid, whatever
     * their game.
     */
    private long nextGameUid = 500001;

    private static JsonObject loadConfig() {
        try (InputStream in = GameServer.class.getResourceAsStream("/standin/game-config.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/game-config.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One game request; refusals come back as a non-200 code inside an HTTP 200 answer. */
    String handle(String name, String body, String host) {
        // Failures thrown by any handler become a JSON error text here, but other
        // RuntimeExceptions pass up to StandInServer.serve, which answers HTTP 500.
        try {
            JsonObject req = parseObject(body);
            // isInteger looks at the primitive's text, so gameId 7 and "7" both pass while "7a" or
            // 7.5 give code 400. ReqServerTime needs no gameId.
            if (!name.equals("ReqServerTime") && !isInteger(req.get("gameId"))) {
                throw new Failure(400, "gameId must be a number");
            }
            // Runs before dispatch so that a day change is snapshotted before any rank of the new
            // day is recorded, and lastDayRank already sees that snapshot.
            rollDay();
            String data = switch (name) {
                case "ReqGameLogin" -> gameLogin(req, host);
                case "ReqUploadRoleData" -> uploadRoleData(req);
                case "ReqGetCloudData" -> getCloudData(req);
                case "ReqClearCloudData" -> clearCloudData(req);
                case "ReqSetUserInfo" -> setUserInfo(req);
                case "ReqRecordRank" -> recordRank(req);
                case "ReqRankList" -> rankList(req);
                case "ReqBatchRankList" -> batchRankList(req);
                case "ReqRankArrayList" -> rankArrayList(req);
                case "ReqLastDayRank" -> lastDayRank(req);
                case "ReqServerTime" -> serverTime();
                case "ReqGetNewMail" -> getNewMail(req);
                case "ReqABTestConfig" -> byFunctionId("abTest", req);
                case "ReqShopItemPolicy" -> byFunctionId("shopItemPolicy", req);
                case "ReqGetPolicyAbroad" -> policyAbroad(req);
                case "ReqMetaControl" -> GSON.toJson(byIsoCode("metaControl", req));
                case "ReqGameControl" -> GSON.toJson(config.get("gameControl"));
                case "ReqGameConfig" -> GSON.toJson(config.get("gameConfig"));
                default -> throw new Failure(404, "unknown request " + name);
            };
            // The handler's result goes in as a string, so the client parses twice, e.g.
            // {"code":200,"data":"{\"time\":1}"}.
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("data", data);
            return GSON.toJson(answer);
        } catch (Failure f) {
            // For example, an unknown name gives {"code":404,"msg":"unknown request X"}.
            return StandInServer.error(f.code, f.getMessage());
        }
    }

    /** PUT stores the body as the save of that game user, GET returns it ("" when none). */
    Reply cloud(String method, String rest, String body) {
        // "7/500001" gives key "7|500001". Any other part count gives "", which matches no user
        // and so gives 404. String.split drops trailing empty parts, so "7/500001/" is accepted
        // too.
        String[] parts = rest.split("/");
        String key = parts.length == 2 ? parts[0] + "|" + parts[1] : "";
        // A game user must exist from an earlier ReqGameLogin. Failures here reach serve as a real
        // HTTP status, not a code inside a 200 answer.
        if (!usersByUid.containsKey(key)) {
            throw new Failure(404, "no game user at /cloud/" + rest);
        }
        switch (method) {
            case "GET":
                // An empty save makes serve send the answer with no body.
                return new Reply(200, "text/plain; charset=utf-8", cloudSaves.getOrDefault(key, ""));
            case "PUT":
                cloudSaves.put(key, body);
                // PUT replaces the whole earlier save.
                return Reply.json("{\"code\":200,\"msg\":\"saved\"}");
            default:
                throw new Failure(405, method + " not allowed");
        }
    }

    // ---- account and saves

    private String gameLogin(JsonObject req, String host) {
        String gameId = str(req, "gameId");
        // str turns a nested object back into JSON text, so data may be sent either as an object
        // or as a string holding JSON.
        JsonObject info = parseObject(str(req, "data"));
        String userId = need(info, "userId");
        GameUser user = usersByAccount.get(gameId + "|" + userId);
        // Only the first login of this account in this game creates a user; later logins get back
        // the same gameUid and createTime.
        if (user == null) {
            user = new GameUser(String.valueOf(nextGameUid++), userId, System.currentTimeMillis());
            usersByAccount.put(gameId + "|" + userId, user);
            usersByUid.put(gameId + "|" + user.gameUid, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameUid", user.gameUid);
        data.addProperty("thirdUid", user.thirdUid);
        data.addProperty("createTime", String.valueOf(user.createTime));
        // Built from the request's Host header, so the client saves back through the address it
        // already reached.
        data.addProperty("cloudUrl", "http://" + host + "/cloud/" + gameId + "/" + user.gameUid);
        return GSON.toJson(data);
    }

    /**
     * gameUid is not checked against the known users, so role data can be stored for a gameUid no
     * login has made.
     */
    private static String saveKey(JsonObject req) {
        return str(req, "gameId") + "|" + need(req, "gameUid") + "|" + need(req, "loginType");
    }

    private String uploadRoleData(JsonObject req) {
        // A missing roleData field is stored as "".
        roleData.put(saveKey(req), str(req, "roleData"));
        return "{}";
    }

    private String getCloudData(JsonObject req) {
        // The stored text becomes the answer's data as is, and "" when nothing was uploaded.
        return roleData.getOrDefault(saveKey(req), "");
    }

    private String clearCloudData(JsonObject req) {
        roleData.remove(saveKey(req));
        // saveKey has already required gameUid, so this key is never missing its second part.
        cloudSaves.remove(str(req, "gameId") + "|" + str(req, "gameUid"));
        return "{}";
    }

    private String setUserInfo(JsonObject req) {
        // Replaces the whole profile; a field not sent becomes "".
        profiles.put(str(req, "gameId") + "|" + need(req, "gameUid"), new Profile(str(req, "nickName"), str(req, "portrait")));
        return "{}";
    }

    // ---- ranks

    /** At the first request of a new day, the ranks as they stand become the previous day's end. */
    private void rollDay() {
        // Only one snapshot is taken per change of date, and it is stored under the day before the
        // new date. If the last request was on Monday and the next is on Thursday, Wednesday gets
        // Monday's ranks and Tuesday gets none.
        LocalDate now = LocalDate.now();
        if (!now.equals(today)) {
            Map<String, Map<String, Score>> copy = new HashMap<>();
            // The inner maps are copied so that later puts leave the snapshot alone; the Score
            // records in them cannot change.
            ranks.forEach((k, v) -> copy.put(k, new HashMap<>(v)));
            dayEnds.put(now.minusDays(1), copy);
            today = now;
        }
    }

    private String recordRank(JsonObject req) {
        String key = str(req, "gameId") + "|" + need(req, "rankType");
        String gameUid = need(req, "gameUid");
        // Replaces the player's earlier score even when the new value is lower; value defaults to
        // 0 and the time is now.
        Score score = new Score(gameUid, integer(req, "value", 0), str(req, "extInfo"), System.currentTimeMillis());
        ranks.computeIfAbsent(key, k -> new HashMap<>()).put(gameUid, score);
        JsonObject data = new JsonObject();
        data.addProperty("rankType", str(req, "rankType"));
        data.addProperty("value", score.value);
        // indexOf matches by record equality, and the score was just put into the map, so it is
        // always found. If 80 and 50 are held and 60 is recorded, the place is 2.
        data.addProperty("rank", sorted(ranks, key).indexOf(score) + 1);
        return GSON.toJson(data);
    }

    /** Entries from place begin to place end (1-based, inclusive), plus the caller's own place. */
    private String rankList(JsonObject req) {
        String key = str(req, "gameId") + "|" + need(req, "rankType");
        List<Score> all = sorted(ranks, key);
        // begin is raised to at least 1 and end lowered to at most the list size. With 5 entries,
        // begin 3 and end 10 give places 3 to 5, that is subList(2, 5).
        int begin = (int) Math.max(1, integer(req, "begin", 1));
        int end = (int) Math.min(all.size(), integer(req, "end", all.size()));
        JsonObject data = new JsonObject();
        data.addProperty("rankType", str(req, "rankType"));
        // An empty rank makes end 0, so begin 1 > end gives an empty list; a begin past end does
        // the same.
        data.add("list", entries(req, all, begin <= end ? all.subList(begin - 1, end) : List.of()));
        addOwnPlace(data, req, all);
        return GSON.toJson(data);
    }

    /** The top count of each rank type in the rankType array, keyed by rank type. */
    private String batchRankList(JsonObject req) {
        JsonElement types = req.get("rankType");
        if (types == null || !types.isJsonArray()) {
            throw new Failure(400, "rankType must be an array");
        }
        // count defaults to 0, so no count means empty lists; a negative count is raised to 0.
        int count = (int) Math.max(0, integer(req, "count", 0));
        JsonObject data = new JsonObject();
        for (JsonElement type : types.getAsJsonArray()) {
            List<Score> all = sorted(ranks, str(req, "gameId") + "|" + type.getAsString());
            // An unknown rank type gives an empty list, and a type listed twice just overwrites
            // its own key.
            data.add(type.getAsString(), entries(req, all, all.subList(0, Math.min(count, all.size()))));
        }
        return GSON.toJson(data);
    }

    /** The entries of the players that ranks lists (a JSON array or comma-separated ids), in that order. */
    private String rankArrayList(JsonObject req) {
        String key = str(req, "gameId") + "|" + need(req, "rankType");
        // An empty ranks splits into [""], which matches no player, so the list is empty.
        String ranksText = str(req, "ranks").trim();
        List<String> ids = new ArrayList<>();
        if (ranksText.startsWith("[")) {
            for (JsonElement id : parseArray(ranksText)) {
                ids.add(id.getAsString());
            }
        } else {
            for (String id : ranksText.split(",")) {
                ids.add(id.trim());
            }
        }
        List<Score> all = sorted(ranks, key);
        Map<String, Score> byUid = ranks.getOrDefault(key, Map.of());
        List<Score> picked = new ArrayList<>();
        // Keeps the requested order; unknown ids are skipped and a repeated id gives a repeated
        // entry.
        for (String id : ids) {
            if (byUid.containsKey(id)) {
                picked.add(byUid.get(id));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("rankType", str(req, "rankType"));
        data.add("list", entries(req, all, picked));
        return GSON.toJson(data);
    }

    /** The whole ranking as it stood at the end of the previous day (empty on the first day). */
    private String lastDayRank(JsonObject req) {
        String key = str(req, "gameId") + "|" + need(req, "rankType");
        // today was set by rollDay at the start of this request, so yesterday is the day before
        // the current date.
        LocalDate yesterday = today.minusDays(1);
        // Before the first change of date there is no snapshot, and the empty map gives an empty
        // ranking.
        List<Score> all = sorted(dayEnds.getOrDefault(yesterday, Map.of()), key);
        JsonObject data = new JsonObject();
        data.addProperty("rankType", str(req, "rankType"));
        data.addProperty("day", yesterday.toString());
        data.add("list", entries(req, all, all));
        addOwnPlace(data, req, all);
        return GSON.toJson(data);
    }

    private static List<Score> sorted(Map<String, Map<String, Score>> from, String key) {
        // Builds and sorts a new list on every call; callers may sublist it freely.
        List<Score> list = new ArrayList<>(from.getOrDefault(key, Map.of()).values());
        list.sort(BEST_FIRST);
        return list;
    }

    /** Each entry: rank (place in all), gameUid, value, extInfo, nickName, portrait. */
    private JsonArray entries(JsonObject req, List<Score> all, List<Score> some) {
        JsonArray list = new JsonArray();
        for (Score s : some) {
            // The rank is the score's place in the full ranking, found by record equality, not its
            // place in the chosen subset.
            list.add(entry(req, all.indexOf(s) + 1, s));
        }
        return list;
    }

    private JsonObject entry(JsonObject req, int rank, Score s) {
        // A player who never sent ReqSetUserInfo gets "" for nickName and portrait.
        Profile p = profiles.getOrDefault(str(req, "gameId") + "|" + s.gameUid, new Profile("", ""));
        JsonObject e = new JsonObject();
        e.addProperty("rank", rank);
        e.addProperty("gameUid", s.gameUid);
        e.addProperty("value", s.value);
        e.addProperty("extInfo", s.extInfo);
        e.addProperty("nickName", p.nickName);
        e.addProperty("portrait", p.portrait);
        return e;
    }

    /** myRank: the caller's place (0 when not ranked); self: the caller's entry when ranked. */
    private void addOwnPlace(JsonObject data, JsonObject req, List<Score> all) {
        // A missing gameUid is "", which matches no entry, so the answer gets myRank 0 and no
        // self.
        String gameUid = str(req, "gameUid");
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).gameUid.equals(gameUid)) {
                data.addProperty("myRank", i + 1);
                data.add("self", entry(req, i + 1, all.get(i)));
                return;
            }
        }
        data.addProperty("myRank", 0);
    }

    // ---- time, mail, configuration

    private String serverTime() {
        JsonObject data = new JsonObject();
        // Epoch milliseconds.
        data.addProperty("time", System.currentTimeMillis());
        return GSON.toJson(data);
    }

    /** The config's mails that this game user has not been given yet, in the language curLan. */
    private String getNewMail(JsonObject req) {
        Set<String> sent = mailsSent.computeIfAbsent(str(req, "gameId") + "|" + need(req, "gameUid"), k -> new HashSet<>());
        String lan = str(req, "curLan");
        JsonArray mails = new JsonArray();
        for (JsonElement m : config.getAsJsonArray("mails")) {
            // Copied so that localizing the title and content never changes the loaded config.
            JsonObject mail = m.getAsJsonObject().deepCopy();
            // add returns false for an id already given, so each mail goes out once. Mails with no
            // id all share "", so only the first of them is ever given.
            if (sent.add(str(mail, "id"))) {
                mail.addProperty("title", localized(mail.get("title"), lan));
                mail.addProperty("content", localized(mail.get("content"), lan));
                mails.add(mail);
            }
        }
        JsonObject data = new JsonObject();
        data.add("mails", mails);
        return GSON.toJson(data);
    }

    /** A text given per language ({"en":..,"zh":..}): the one for lan or its base language, else "en". */
    private static String localized(JsonElement text, String lan) {
        if (text == null || !text.isJsonObject()) {
            // A plain string title is used as is, and a missing one becomes "".
            return text == null ? "" : text.getAsString();
        }
        JsonObject byLan = text.getAsJsonObject();
        // "fr-CA" and "fr_CA" both give base "fr". If neither lan nor its base is present it falls
        // back to "en", and str gives "" when "en" is missing too.
        String base = lan.split("[-_]")[0];
        return str(byLan, byLan.has(lan) ? lan : byLan.has(base) ? base : "en");
    }

    private String byFunctionId(String section, JsonObject req) {
        String functionId = need(req, "functionId");
        JsonElement found = config.getAsJsonObject(section).get(functionId);
        if (found == null) {
            throw new Failure(404, "no " + section + " for functionId " + functionId);
        }
        return GSON.toJson(found);
    }

    /** The section's entry for the request's isoCode, else its "default" entry. */
    private JsonObject byIsoCode(String section, JsonObject req) {
        JsonObject all = config.getAsJsonObject(section);
        String iso = str(req, "isoCode");
        // An isoCode that is missing or not listed gives the "default" entry.
        return all.has(iso) ? all.getAsJsonObject(iso) : all.getAsJsonObject("default");
    }

    /** data = {"data":"<text of {"0":"<array text>","1":..,"2":..}>"}, as NYStrategyUtils.parseStrategy reads it. */
    private String policyAbroad(JsonObject req) {
        JsonObject thresholds = new JsonObject();
        // Each value becomes JSON text, e.g. {"0":"[1,2]"}. This object is then turned into text
        // again for "data", and handle wraps it once more, giving three string layers in all.
        byIsoCode("policyAbroad", req).entrySet().forEach(e -> thresholds.addProperty(e.getKey(), GSON.toJson(e.getValue())));
        JsonObject data = new JsonObject();
        data.addProperty("data", GSON.toJson(thresholds));
        return GSON.toJson(data);
    }

    private static JsonArray parseArray(String text) {
        // Text that is not JSON, or JSON that is not an array (getAsJsonArray then throws), gives
        // code 400.
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Failure(400, "not a JSON array: " + text);
        }
    }
}
