// Stand-in for the app's two servers, which can't be had: the health server (dial statuses, device
// activations, app versions) and the face/record sign-in service. One local HTTP server on
// 127.0.0.1, port chosen by the system, built on the JDK's com.sun.net.httpserver. The app is
// pointed at it with the system properties "doctor.health.url" and "doctor.service.url" (url()).
package com.baidu.ihucdm.doctor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    /** The versions data file, read from the project root (the test run's working folder). */
    public static final String VERSIONS_FILE = "stubs/host/com/baidu/ihucdm/doctor/stubserver/app-versions.txt";

    /** One request as the server saw it. */
    public static final class Received {
        public final String method, path, query, body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** Dial statuses by room name, each with the id given when the room was first reported. */
    private final Map<String, JsonObject> dialStatuses = new LinkedHashMap<>();
    private final Set<Integer> activated = new LinkedHashSet<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    /** Base url with the trailing "/" Retrofit needs. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Waits up to timeoutMs until at least n requests have come in; returns them. */
    public List<Received> awaitRequests(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return received();
    }

    /** The dial status stored for a room, or null. */
    public synchronized JsonObject dialStatus(String roomName) {
        return dialStatuses.get(roomName);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        Received r = new Received(ex.getRequestMethod(), path, query, readAll(ex.getRequestBody()));
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), String.join(",", v)));
        received.add(r);
        int code = 200;
        String answer;
        try {
            answer = answer(r);
        } catch (RuntimeException e) {
            code = 400;
            answer = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        if (answer == null) {
            code = 404;
            answer = "{\"code\":404,\"msg\":\"no such path\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Received r) {
        switch (r.path) {
            case "/famg-doctor/app/dial/update-status":
                return updateStatus(new JsonParser().parse(r.body).getAsJsonObject());
            case "/famg-doctor/user/du-device/activate":
                return activate(new JsonParser().parse(r.body).getAsJsonObject().get("serialNumber").getAsInt());
            case "/app/get-app-version":
                return appVersion(param(r.query, "platform"), param(r.query, "nativeCode"));
            case "/famg/ly/login/face":
                return signIn(r);
            case "/famg/ly/user/name-auth":
            case "/famg/ly/user/auth":
            case "/famg/ly/user/match-face":
            case "/diagnosis/log/record":
                return signedIn(r);
            default:
                return null;
        }
    }

    /** Stores the room's status (keeping its id, or giving a new one) and answers the stored record. */
    private synchronized String updateStatus(JsonObject status) {
        String room = status.has("roomName") ? status.get("roomName").getAsString() : "";
        JsonObject stored = dialStatuses.get(room);
        int id = stored != null ? stored.get("id").getAsInt() : dialStatuses.size() + 1;
        status.addProperty("id", id);
        dialStatuses.put(room, status);
        return status.toString();
    }

    /** Code 0 for a new serial number, 1 for one activated before. */
    private synchronized String activate(int serialNumber) {
        boolean added = activated.add(serialNumber);
        JsonObject o = new JsonObject();
        o.addProperty("code", added ? 0 : 1);
        o.addProperty("msg", added ? "activated " + serialNumber : serialNumber + " already activated");
        return o.toString();
    }

    /** The data file's line for the platform and native code; code 1 and no data when none. */
    private String appVersion(String platform, String nativeCode) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        try {
            for (String line : Files.readAllLines(Paths.get(VERSIONS_FILE), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 4 && f[0].equals(platform) && f[1].equals(nativeCode)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("nativeCode", Integer.parseInt(f[1]));
                    data.addProperty("bundleCode", Integer.parseInt(f[2]));
                    data.addProperty("modified", f[3]);
                    o.addProperty("code", 0);
                    o.add("data", data);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("versions file not readable: " + VERSIONS_FILE, e);
        }
        return o.toString();
    }

    /** Face sign-in: a body gives a cookie made from it; an empty body is refused. */
    private String signIn(Received r) {
        JsonObject o = new JsonObject();
        if (r.body.isEmpty()) {
            o.addProperty("code", 1);
            o.addProperty("msg", "no face data");
        } else {
            o.addProperty("code", 0);
            o.addProperty("cookie", "session-" + Integer.toHexString(r.body.hashCode()));
        }
        return o.toString();
    }

    /** Calls after sign-in: refused without a cookie (the record call sends none and is always taken). */
    private String signedIn(Received r) {
        JsonObject o = new JsonObject();
        boolean needsCookie = !r.path.equals("/diagnosis/log/record");
        if (needsCookie && r.header("cookie") == null) {
            o.addProperty("code", 401);
            o.addProperty("msg", "not signed in");
        } else {
            o.addProperty("code", 0);
            o.addProperty("path", r.path);
            o.add("body", new Gson().toJsonTree(r.body));
        }
        return o.toString();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0 && kv.substring(0, eq).equals(name)) {
                    return kv.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
