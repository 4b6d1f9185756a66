/*
 * Stand-in for the game's server and the account server, which can't be had here: one plain HTTP
 * server on 127.0.0.1:18765 (the port that the manifest's ny_serverUrl and nr_baseUrl name),
 * keeping its state in memory. It serves the game server at /game/<ReqName> and /cloud/...
 * (GameServer) and the account server at /hwycclient/app/... (AccountServer). Its answers are built
 * from what earlier requests stored; the only data it ships is standin/game-config.json.
 */
package com.ny.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18765;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandInServer running;

    /** null when the port was already held by an instance from another class loader. */
    private final HttpServer http;
    private final GameServer game = new GameServer();
    private final AccountServer accounts = new AccountServer();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server once and returns the running instance. */
    public static synchronized StandInServer start() {
        if (running != null) {
            return running;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            // Another class loader (e.g. an earlier Robolectric sandbox) already serves this port.
            System.out.println("StandInServer: port " + PORT + " is already served");
            return new StandInServer(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        running = new StandInServer(http);
        http.createContext("/", running::serve);
        http.start();
        System.out.println("StandInServer: listening on http://" + HOST + ":" + PORT + "/");
        return running;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            if (http != null) {
                http.stop(0);
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (Failure f) {
            reply = new Reply(f.code, "application/json; charset=utf-8", error(f.code, f.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(500, "application/json; charset=utf-8", error(500, String.valueOf(e)));
        }
        System.out.println("StandInServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/cloud/")) {
            return game.cloud(method, path.substring("/cloud/".length()), body);
        }
        if (!method.equals("POST")) {
            throw new Failure(405, method + " not allowed");
        }
        if (path.startsWith("/game/")) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? HOST + ":" + PORT : host;
            return Reply.json(game.handle(path.substring("/game/".length()), body, host));
        }
        if (path.startsWith("/hwycclient/app/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            return Reply.json(accounts.handle(path.substring("/hwycclient/app/".length()), body, token));
        }
        throw new Failure(404, "no such path " + path);
    }

    // ---- shared helpers for GameServer and AccountServer

    record Reply(int status, String contentType, String body) {
        static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body);
        }
    }

    /** A refused request: an HTTP status (account, cloud) or the answer's code (game). */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static String error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return GSON.toJson(o);
    }

    /** The body as a JSON object; an empty body is an empty object. */
    static JsonObject parseObject(String text) {
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "not a JSON object: " + text);
        }
    }

    /** A field as text ("" when absent or null); objects and arrays as their JSON text. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : GSON.toJson(e);
    }

    static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s.isEmpty()) {
            throw new Failure(400, key + " missing");
        }
        return s;
    }

    static boolean isInteger(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsString().matches("-?\\d+");
    }

    static long integer(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        if (!isInteger(e)) {
            throw new Failure(400, key + " must be a whole number");
        }
        return Long.parseLong(e.getAsString());
    }
}
