/*
 * Stand-in for the account server, which can't be had here (part of StandInServer): POST
 * /hwycclient/app/{bootstrap,login,logout,unregister} with a JSON body and the header
 * "Authorization: Bearer <token>". Users and tokens are kept in memory, one live token per user:
 * a later sign-in replaces it, and the replaced token gets HTTP 401 (signed in on another device).
 */
package com.ny.standin;

import static com.ny.standin.StandInServer.GSON;
import static com.ny.standin.StandInServer.integer;
import static com.ny.standin.StandInServer.need;
import static com.ny.standin.StandInServer.parseObject;

import com.google.gson.JsonObject;
import com.ny.standin.StandInServer.Failure;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountServer {
    private static final DateTimeFormatter CTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class User {
        final String uid;
        final String ctime;
        Integer loginType; // null for a guest
        String token;      // the live token, null when signed out

        User(String uid, String ctime) {
            this.uid = uid;
            this.ctime = ctime;
        }
    }

    private final Map<String, User> users = new HashMap<>();             // uid
    private final Map<String, String> liveTokens = new HashMap<>();      // token -> uid
    private final Map<String, String> replacedTokens = new HashMap<>();  // token -> uid
    private long nextUid = 100001;

    String handle(String action, String body, String token) {
        JsonObject req = parseObject(body);
        User user = signedIn(token);
        switch (action) {
            case "bootstrap":
                return bootstrap(user);
            case "login":
                need(req, "type");
                return login(user, (int) integer(req, "type", 0));
            case "logout":
                return logout(user);
            case "unregister":
                return unregister(user);
            default:
                throw new Failure(404, "no such account request " + action);
        }
    }

    /** The user whose live token this is; null for no token or an unknown one; 401 for a replaced one. */
    private User signedIn(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        if (replacedTokens.containsKey(token)) {
            throw new Failure(401, "signed in on another device");
        }
        String uid = liveTokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** The same user and token for a live token, else a new guest user with a new token. */
    private String bootstrap(User user) {
        if (user == null) {
            user = newUser();
            issueToken(user);
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", user.uid);
        u.addProperty("token", user.token);
        JsonObject answer = new JsonObject();
        answer.add("user", u);
        answer.addProperty("userInfo", userJson(user));
        answer.addProperty("bindLogin", user.loginType != null);
        return GSON.toJson(answer);
    }

    /** Signs the token's user (or a new user) in with that account type; a new token replaces the old. */
    private String login(User user, int type) {
        if (user == null) {
            user = newUser();
        }
        user.loginType = type;
        issueToken(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", user.uid);
        answer.addProperty("token", user.token);
        answer.addProperty("userInfo", userJson(user));
        return GSON.toJson(answer);
    }

    private String logout(User user) {
        requireSignedIn(user);
        liveTokens.remove(user.token);
        user.token = null;
        return "{}";
    }

    private String unregister(User user) {
        requireSignedIn(user);
        users.remove(user.uid);
        liveTokens.values().removeIf(user.uid::equals);
        replacedTokens.values().removeIf(user.uid::equals);
        return "{}";
    }

    private static void requireSignedIn(User user) {
        if (user == null) {
            throw new Failure(403, "not signed in");
        }
    }

    private User newUser() {
        User user = new User(String.valueOf(nextUid++), LocalDateTime.now().format(CTIME));
        users.put(user.uid, user);
        return user;
    }

    private void issueToken(User user) {
        if (user.token != null) {
            liveTokens.remove(user.token);
            replacedTokens.put(user.token, user.uid);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        liveTokens.put(user.token, user.uid);
    }

    private static String userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.uid);
        o.addProperty("ctime", user.ctime);
        o.addProperty("isoCode", "US");
        return GSON.toJson(o);
    }
}
