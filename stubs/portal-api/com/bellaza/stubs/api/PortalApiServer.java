// Stand-in for the portal's web API, which can't be had here. It speaks the app's protocol
// (POST <url>?t=<token>&a=<action>, a JsonOverallRequest as body, a JsonOverallResponse as answer)
// on 127.0.0.1, computes every answer from the request and its state, and keeps that state in
// memory, starting from portal-data.json beside this file. In that file the surveys' start and end
// count days from the server's start.
package com.bellaza.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers on /api/ go out with HTTP 200 and a JSON object, where the action a picks a handler and
 * a failure shows only as a numeric responseCode. The handlers run under the server's lock and
 * share the session map, the message and reset lists, and the parsed data, whose panelist objects
 * an md call edits in place. The all and info actions consume the session token they get and
 * return a fresh one from everything, so a client must keep the newest t. The /survey/ pages form
 * one fixed chain of links, from start to page1 to page2 to end, whatever survey id the path
 * holds.
 */
public final class PortalApiServer {
    /** A request whose api field is below this level is answered 4. */
    private static final int API_LEVEL = 6;
    private static final long DAY = 86400L;

    private final HttpServer server;
    private final JsonObject data;
    private final long startSeconds = System.currentTimeMillis() / 1000L;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<String> resets = new ArrayList<>();

    private PortalApiServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                PortalApiServer.class.getResourceAsStream("portal-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/survey/", this::handleSurveyPage);
    }

    /** Starts a server on the given port, 0 for any free one. */
    public static PortalApiServer start(int port) throws IOException {
        PortalApiServer api = new PortalApiServer(port);
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        PortalApiServer api = start(Integer.parseInt(args[0]));
        System.out.println("Portal API stand-in: " + api.getApiUrl());
    }

    public String getApiUrl() {
        return baseUrl() + "/api/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The contact messages received so far: subject, text and the panelist's e-mail. */
    public synchronized List<JsonObject> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The e-mails whose password reset was asked for. */
    public synchronized List<String> getResets() {
        return new ArrayList<>(resets);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject request;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(String.valueOf(query.get("a")), query.get("t"), request);
        }
        send(exchange, "application/json; charset=utf-8", new Gson().toJson(answer));
    }

    /** A survey's pages: start links to page1, page1 to page2, page2 to end. */
    private void handleSurveyPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String body;
        if (page.equals("start")) {
            body = "<p>Umfrage " + path.split("/")[2] + "</p><a href=\"page1\">Weiter</a>";
        } else if (page.equals("page1")) {
            body = "<p>Frage 1</p><a href=\"page2\">Weiter</a>";
        } else if (page.equals("page2")) {
            body = "<p>Frage 2</p><a href=\"end\">Abschicken</a>";
        } else {
            body = "<p>Vielen Dank!</p>";
        }
        send(exchange, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String action, String token, JsonObject request) {
        JsonObject panelist = token == null ? null : sessions.get(token);
        switch (action) {
            case "login":
                return login(request);
            case "password":
                return password(request);
            case "logout":
                return code(sessions.remove(token) != null ? 0 : 14);
            case "all":
                if (!request.has("api") || request.get("api").getAsInt() < API_LEVEL) {
                    return code(4);
                }
                if (panelist == null) {
                    return code(14);
                }
                sessions.remove(token);
                return everything(panelist);
            case "info":
                // With a session the app reloads all it shows from this answer, as from "all".
                if (panelist == null) {
                    return texts(code(0));
                }
                sessions.remove(token);
                return everything(panelist);
            case "md":
                return panelist == null ? code(14) : saveMd1(panelist, request);
            case "contact":
                return panelist == null ? code(14) : contact(panelist, request);
            default:
                return code(1);
        }
    }

    private JsonObject login(JsonObject request) {
        String email = text(request, "username");
        if (email.isEmpty() || text(request, "password").isEmpty()) {
            return code(10);
        }
        JsonObject answer = findPanelist(email, request);
        if (answer.has("responseCode")) {
            return answer;
        }
        if (!text(answer, "password").equals(text(request, "password"))) {
            return code(11);
        }
        if (!panel(answer.get("panel").getAsInt()).get("active").getAsBoolean()) {
            return code(20);
        }
        return everything(answer);
    }

    private JsonObject password(JsonObject request) {
        String email = text(request, "email");
        JsonObject answer = findPanelist(email, request);
        if (answer.has("responseCode")) {
            return answer;
        }
        resets.add(email);
        return code(0);
    }

    /** The panelist of that e-mail (and panelid, if given), else the answer 16 or 19. */
    private JsonObject findPanelist(String email, JsonObject request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("panelists")) {
            JsonObject panelist = element.getAsJsonObject();
            boolean inPanel = !request.has("panelid")
                    || panelist.get("panel").getAsInt() == request.get("panelid").getAsInt();
            if (inPanel && text(panelist.getAsJsonObject("userdata"), "email").equalsIgnoreCase(email)) {
                found.add(panelist);
            }
        }
        if (found.isEmpty()) {
            return code(16);
        }
        if (found.size() > 1) {
            JsonObject answer = code(19);
            JsonArray panels = new JsonArray();
            for (JsonObject panelist : found) {
                JsonObject panel = panel(panelist.get("panel").getAsInt());
                JsonObject entry = new JsonObject();
                entry.add("id", panel.get("id"));
                entry.add("label", panel.get("label"));
                panels.add(entry);
            }
            answer.add("panels", panels);
            return answer;
        }
        return found.get(0);
    }

    /** Answer 0 with a new session token and all that the panelist sees. */
    private JsonObject everything(JsonObject panelist) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, panelist);
        JsonObject panel = panel(panelist.get("panel").getAsInt());
        JsonArray done = panelist.getAsJsonArray("done");

        JsonObject answer = code(0);
        answer.addProperty("t", token);
        answer.add("userdata", panelist.get("userdata"));
        JsonObject basics = new JsonObject();
        basics.add("member_since", panelist.get("member_since"));
        basics.add("points", panelist.get("points"));
        basics.addProperty("surveys_done", done.size());
        basics.add("panelID", panel.get("id"));
        basics.add("displayNonMobile", panel.get("displayNonMobile"));
        JsonObject categoricals = new JsonObject();
        categoricals.add("region", data.get("regions"));
        basics.add("categoricals", categoricals);
        answer.add("basics", basics);
        answer.add("surveys", surveys("surveys", done));
        answer.add("profilers", surveys("profilers", done));
        answer.add("transactions", panelist.get("transactions"));
        answer.add("md1info", data.get("md1info"));
        return texts(answer);
    }

    private JsonArray surveys(String list, JsonArray done) {
        JsonArray surveys = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject survey = element.getAsJsonObject().deepCopy();
            survey.addProperty("url", baseUrl() + "/survey/" + survey.get("id").getAsInt() + "/start");
            survey.addProperty("start", startSeconds + (long) (survey.get("start").getAsDouble() * DAY));
            survey.addProperty("end", startSeconds + (long) (survey.get("end").getAsDouble() * DAY));
            survey.addProperty("done", done.contains(survey.get("id")));
            surveys.add(survey);
        }
        return surveys;
    }

    /** Writes each field of the md1 that md1info marks editable into the panelist's data. */
    private JsonObject saveMd1(JsonObject panelist, JsonObject request) {
        JsonObject md1 = request.getAsJsonObject("md1");
        if (md1 == null) {
            return code(10);
        }
        for (Map.Entry<String, JsonElement> info : data.getAsJsonObject("md1info").entrySet()) {
            JsonElement editable = info.getValue().getAsJsonObject().get("e");
            String key = info.getKey();
            JsonElement value = md1.get(key.equals("dob") ? "dobts" : key);
            if (editable == null || !editable.getAsBoolean() || value == null || value.isJsonNull()) {
                continue;
            }
            if (key.equals("password")) {
                panelist.add("password", value);
            } else {
                panelist.getAsJsonObject("userdata").add(key, value);
            }
        }
        return code(0);
    }

    private JsonObject contact(JsonObject panelist, JsonObject request) {
        if (text(request, "contactText").isEmpty()) {
            return code(10);
        }
        JsonObject message = new JsonObject();
        message.addProperty("subject", text(request, "contactSubject"));
        message.addProperty("text", text(request, "contactText"));
        message.addProperty("email", text(panelist.getAsJsonObject("userdata"), "email"));
        messages.add(message);
        return code(0);
    }

    private JsonObject texts(JsonObject answer) {
        for (String key : new String[] {"faq", "imprint", "privacy"}) {
            answer.add(key, data.get(key));
        }
        return answer;
    }

    private JsonObject panel(int id) {
        for (JsonElement element : data.getAsJsonArray("panels")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no panel " + id + " in portal-data.json");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject code(int responseCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", responseCode);
        return answer;
    }
}
