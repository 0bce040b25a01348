package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

/**
 * Plain stand-ins, kept in memory for as long as the server runs. Each one keeps just enough state
 * to answer the app truthfully:
 * <ul>
 * <li>sign-in (WebTV API): the login and binding pages issue a NOWSESSIONID cookie bound to an
 * FSA, for the whole domain their hosts share; updateSession answers signed in for such a cookie and not signed in otherwise;
 * <li>cloud recorder: submitRecordOrder keeps the order (NEED_SUB for an account the data marks
 * "npvr": false), getRecordOrders lists those of the FSA;
 * <li>U3 check: a box is U3 only if the data says so (the sample's is not);
 * <li>set-top-box proxy: each box shows a pair code that binds the phone; the box keeps the last
 * command sent to it (GET .../STBC/1/pairCode lists the codes, .../STBC/1/lastCommand?stbID= the
 * last command);
 * <li>favourite teams per device, push setting, user settings, live-chat URL (refused while
 * closed, see StubServer.setLiveChatOpen), one banner ad.
 * </ul>
 */
class Services {

    private static final SecureRandom RANDOM = new SecureRandom();

    static class Session {
        String id, loginId, fsa;
    }

    static class Order {
        String vim;
        long submitted;
    }

    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final Map<String, List<Order>> orders = new ConcurrentHashMap<>();
    /** Phone device id → box id. */
    static final Map<String, String> stbBindings = new ConcurrentHashMap<>();
    static final Map<String, String> pairCodes = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> lastCommands = new ConcurrentHashMap<>();
    static final Map<String, Map<Integer, Integer>> favouriteTeams = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> userSettings = new ConcurrentHashMap<>();
    static final Map<String, Integer> impressions = new ConcurrentHashMap<>();
    static volatile boolean liveChatOpen = true;

    private static final Pattern LOGIN = Pattern.compile(".*/(nowidform/login\\.form|netpass/\\w+/app/now_login\\.jsp)");
    private static final Pattern BINDING = Pattern.compile(".*/mobilebinding/\\w+/index\\.jsp");

    static Resp route(Req req) {
        Data d = Data.get();
        String last = req.last();
        if (LOGIN.matcher(req.path).matches())
            return loginPage(d, req);
        if (BINDING.matcher(req.path).matches())
            return bindingPage(d, req);
        switch (last) {
        case "success.html":
        case "cancel.html":
        case "LoginResult.do":
        case "np_redirect.jsp":
            return Resp.html(last, "<p>" + ("cancel.html".equals(last) || "login_cancel".equals(req.param("tag")) ? "Cancelled" : "Done") + "</p>");
        case "updateSession":
            return updateSession(req);
        case "getRecordOrders":
            return Resp.json(recordOrders(d, req));
        case "submitRecordOrder":
            return Resp.json(submitRecordOrder(d, req));
        case "getStbUiVersion":
            return Resp.json(u3(d, req));
        case "getLiveChatUrl":
            return Resp.json(liveChat(d, req));
        case "proxy":
            return Resp.json(stb(d, req));
        case "pairCode":
            return Resp.text(200, "text/plain; charset=utf-8", pairCodesText(d));
        case "lastCommand":
            Map<String, String> command = lastCommands.get(req.param("stbID", ""));
            return command == null ? Resp.notFound(req) : Resp.json(command);
        case "GetAppPushSettingJSON":
            return Resp.json(pushSetting(d, req));
        case "getAd":
            return ad(d, req);
        case "impression":
            impressions.merge(req.param("id", ""), 1, Integer::sum);
            return Resp.text(200, "text/plain", "");
        default:
        }
        if (req.path.contains("/favoriteTeam/"))
            return Resp.json(favouriteTeam(req, last));
        if (req.path.contains("UserSetting") || req.param("XML") != null)
            return userSetting(req);
        if (req.path.startsWith("/chat"))
            return Resp.html("Live chat", "<h1>Live chat</h1><p>An agent will be with you shortly ("
                    + req.param("lang", "en") + ").</p>");
        return null;
    }

    // ------------------------------------------------------------ sign-in

    static Session signIn(Data d, String loginId, String fsa) {
        Session s = new Session();
        s.id = "S" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        s.loginId = loginId;
        s.fsa = fsa != null && !fsa.isEmpty() ? fsa : accountFsa(d, loginId);
        sessions.put(s.id, s);
        return s;
    }

    /** The FSA the data gives the login, else the first account's. */
    private static String accountFsa(Data d, String loginId) {
        String first = null;
        for (JsonElement e : Data.arr(d.services, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (first == null)
                first = Data.str(a, "fsa");
            if (Data.str(a, "loginId").equalsIgnoreCase(loginId))
                return Data.str(a, "fsa");
        }
        return first;
    }

    private static Resp loginPage(Data d, Req req) {
        String loginId = req.param("loginid");
        if (loginId == null || loginId.isEmpty()) {
            String first = Data.arr(d.services, "accounts").size() > 0
                    ? Data.str(Data.arr(d.services, "accounts").get(0).getAsJsonObject(), "loginId") : "";
            return Resp.html("Sign in", "<form method=\"post\"><input name=\"loginid\" value=\"" + first
                    + "\"><input name=\"password\" type=\"password\"><input name=\"fsa\" type=\"hidden\">"
                    + "<button>Sign in</button></form>");
        }
        Session s = signIn(d, loginId, req.param("fsa"));
        String done = req.path.contains("nowidform") ? "/nowidform/static/success.html" : "/netpass/app/LoginResult.do";
        return redirect(req, done).header(domainCookie(req, s));
    }

    private static Resp bindingPage(Data d, Req req) {
        String fsa = req.param("fsa");
        if (fsa == null || fsa.isEmpty())
            return Resp.html("Bind", "<form method=\"post\"><input name=\"fsa\" value=\"" + accountFsa(d, "")
                    + "\"><button>Bind</button></form>");
        Session s = session(req, null);
        if (s == null)
            s = signIn(d, "viewer-" + req.param("deviceid", "device"), fsa);
        s.fsa = fsa;
        return redirect(req, "/mobilebinding/success.html").header(domainCookie(req, s));
    }

    /** The session cookie for the domain the sign-in pages share (id., login., binding.), where the app reads it. */
    private static String domainCookie(Req req, Session s) {
        int dot = req.host.lastIndexOf('.', req.host.lastIndexOf('.') - 1);
        return "Set-Cookie: NOWSESSIONID=" + s.id + "; Path=/; Domain=" + req.host.substring(dot + 1);
    }

    private static Resp redirect(Req req, String path) {
        // the binding pages end on plain http (ApiURL.NOWID_BINDING_SUCCESS_URL), the others keep the scheme
        String url = (req.https && !path.startsWith("/mobilebinding/") ? "https://" : "http://") + req.host + path;
        return Resp.html("Redirect", "<a href=\"" + url + "\">" + url + "</a>").header("Location: " + url).status(302);
    }

    /** The session a request names: NOWSESSIONID cookie, a bare cookie header, or cookie/profileId in a JSON body. */
    static Session session(Req req, JsonObject body) {
        List<String> ids = new ArrayList<>();
        ids.add(req.cookie("NOWSESSIONID"));
        ids.add(req.header("cookie"));
        if (body != null) {
            ids.add(Data.str(body, "cookie"));
            ids.add(Data.str(body, "profileId"));
        }
        for (String id : ids)
            if (id != null && sessions.containsKey(id.trim()))
                return sessions.get(id.trim());
        return null;
    }

    static JsonObject body(Req req) {
        try {
            JsonElement e = JsonParser.parseString(req.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Resp updateSession(Req req) {
        JsonObject body = body(req);
        Session s = session(req, body);
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", "SUCCESS");
        o.addProperty("callerReferenceNo", Data.str(body, "callerReferenceNo") == null ? "" : Data.str(body, "callerReferenceNo"));
        o.addProperty("serverReferenceNo", "SR" + System.currentTimeMillis());
        o.addProperty("nowIdVersion", "2");
        o.addProperty("isLogin", s != null);
        o.addProperty("NOWSESSIONID", s == null ? "" : s.id);
        if (s == null)
            return Resp.json(o);
        o.addProperty("loginid", s.loginId);
        o.addProperty("isActivated", true);
        o.addProperty("isBinded", s.fsa != null);
        o.addProperty("fsa", s.fsa == null ? "" : s.fsa);
        o.addProperty("npid", "NP" + Math.abs(s.loginId.hashCode()));
        o.addProperty("nowDollar", 0.0);
        o.addProperty("isGiftCodeExpired", false);
        o.addProperty("isCslBinded", false);
        o.addProperty("isEyeBinded", false);
        return Resp.json(o).header("Set-Cookie: NOWSESSIONID=" + s.id + "; Path=/");
    }

    // ------------------------------------------------------------ cloud recorder

    private static JsonObject code(String responseCode) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", responseCode);
        return o;
    }

    /** Checks the session and FSA of a recorder call; returns an error code or null. */
    private static String checkAccount(Session s, String fsa) {
        if (s == null)
            return "NOT_LOGIN";
        if (s.fsa == null)
            return "BINDING_NOT_FOUND";
        if (fsa == null || fsa.isEmpty())
            return "MISSING_INPUT";
        return fsa.equals(s.fsa) ? null : "INVALID_FSA";
    }

    private static JsonObject submitRecordOrder(Data d, Req req) {
        JsonObject body = body(req);
        String fsa = Data.str(body, "fsa");
        Session s = session(req, body);
        String error = checkAccount(s, fsa);
        if (error != null)
            return code(error);
        if (!subscribed(d, s.loginId))
            return code("NEED_SUB");
        String vim = Data.str(body, "npvrProgramId");
        if (vim == null || vim.isEmpty())
            return code("MISSING_INPUT");
        Epg.Prog p = Epg.findVim(d, vim);
        if (p == null)
            return code("INVALID_PROGRAM_ID");
        if (!p.recordable())
            return code("INVALID_SERVICE_TYPE");
        if (p.end.toInstant().toEpochMilli() <= System.currentTimeMillis())
            return code("INVALID_RECORD_TIME");
        List<Order> list = orders.computeIfAbsent(fsa, k -> new ArrayList<>());
        synchronized (list) {
            for (Order o : list)
                if (o.vim.equals(vim))
                    return code("success");
            Order o = new Order();
            o.vim = vim;
            o.submitted = System.currentTimeMillis();
            list.add(o);
        }
        return code("success");
    }

    /** False only for an account the data marks "npvr": false (no cloud-recording subscription). */
    private static boolean subscribed(Data d, String loginId) {
        for (JsonElement e : Data.arr(d.services, "accounts"))
            if (Data.str(e.getAsJsonObject(), "loginId").equalsIgnoreCase(loginId) && e.getAsJsonObject().has("npvr"))
                return Data.bool(e.getAsJsonObject(), "npvr");
        return true;
    }

    private static JsonObject recordOrders(Data d, Req req) {
        JsonObject body = body(req);
        String fsa = Data.str(body, "fsa");
        String error = checkAccount(session(req, body), fsa);
        if (error != null)
            return code(error);
        JsonArray records = new JsonArray();
        long now = System.currentTimeMillis();
        List<Order> list = orders.getOrDefault(fsa, new ArrayList<>());
        synchronized (list) {
            for (Order o : list) {
                Epg.Prog p = Epg.findVim(d, o.vim);
                if (p == null)
                    continue;
                long start = p.start.toInstant().toEpochMilli(), end = p.end.toInstant().toEpochMilli();
                String status = now < start ? "Scheduled" : now < end ? "Processing" : "Recorded";
                JsonObject r = new JsonObject();
                r.addProperty("channelId", p.ch);
                r.addProperty("progChiName", Data.text(p.slot, "name", "zh"));
                r.addProperty("progEngName", Data.text(p.slot, "name", "en"));
                r.addProperty("progStartDate", String.valueOf(start));
                r.addProperty("progEndDate", String.valueOf(end));
                r.addProperty("status", status);
                r.addProperty("effectiveDate", String.valueOf(o.submitted));
                r.addProperty("expirationDate", String.valueOf(end + 30L * 24 * 3600 * 1000));
                r.addProperty("channelKey", p.ch);
                r.addProperty("progStatus", status);
                r.addProperty("epgProgId", p.key);
                r.addProperty("npvrProgramId", o.vim);
                records.add(Data.GSON.toJson(r));
            }
        }
        JsonObject o = code("success");
        o.add("NPVRRecord", records);
        return o;
    }

    // ------------------------------------------------------------ U3, live chat

    private static JsonObject u3(Data d, Req req) {
        String fsa = Data.str(body(req), "fsa");
        if (fsa == null || fsa.isEmpty())
            return code("MISSING_INPUT");
        boolean isU3 = false;
        for (JsonElement e : Data.arr(d.services, "stbs"))
            if (fsa.equals(Data.str(e.getAsJsonObject(), "stbFSA")))
                isU3 |= Data.bool(e.getAsJsonObject(), "u3");
        JsonObject hit = new JsonObject();
        hit.addProperty("u3Box", isU3);
        JsonArray result = new JsonArray();
        result.add(hit);
        JsonObject o = code("SUCCESS");
        o.add("result", result);
        return o;
    }

    private static JsonObject liveChat(Data d, Req req) {
        JsonObject body = body(req);
        String ref = Data.str(body, "callerReferenceNo");
        if (ref == null)
            return code("MISSING_INPUT");
        if (!liveChatOpen)
            return code("SERVICE_UNAVAILABLE");
        JsonObject o = code("SUCCESS");
        o.addProperty("livechatUrl", Data.str(d.services, "liveChat") + "?lang=" + Data.lang(Data.str(body, "language"))
                + "&ref=" + ref);
        return o;
    }

    // ------------------------------------------------------------ set-top box proxy

    private static JsonObject box(Data d, String stbID) {
        for (JsonElement e : Data.arr(d.services, "stbs"))
            if (Data.str(e.getAsJsonObject(), "stbID").equals(stbID))
                return e.getAsJsonObject();
        return null;
    }

    /** The pair code the box shows now (a new one after each pairing). */
    static String pairCode(String stbID) {
        return pairCodes.computeIfAbsent(stbID, k -> String.format("%06d", RANDOM.nextInt(1000000)));
    }

    private static String pairCodesText(Data d) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : Data.arr(d.services, "stbs")) {
            String id = Data.str(e.getAsJsonObject(), "stbID");
            sb.append(id).append(' ').append(pairCode(id)).append('\n');
        }
        return sb.toString();
    }

    private static JsonObject stbReply(String returnCode, JsonObject box) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", returnCode);
        if (box != null)
            for (String f : new String[] { "stbID", "stbFSA", "stbIP" })
                o.addProperty(f, Data.str(box, f));
        return o;
    }

    private static JsonObject stb(Data d, Req req) {
        JsonObject b = body(req);
        String action = Data.str(b, "action"), device = Data.str(b, "deviceID");
        if (action == null || device == null || device.isEmpty())
            return stbReply("MISSING_PARAMETER", null);
        if (b.has("version") && !"1.0".equals(Data.str(b, "version")))
            return stbReply("INVALID_VERSION", null);
        if (action.equals("BindWithPairCode")) {
            String code = Data.str(b, "pairCode");
            if (code == null)
                return stbReply("MISSING_PARAMETER", null);
            for (JsonElement e : Data.arr(d.services, "stbs")) {
                String id = Data.str(e.getAsJsonObject(), "stbID");
                if (code.trim().equals(pairCode(id))) {
                    stbBindings.put(device, id);
                    pairCodes.remove(id);
                    remember(id, b);
                    return stbReply("SUCCESS", e.getAsJsonObject());
                }
            }
            return stbReply("INVALID_PAIRCODE", null);
        }
        String stbID = stbBindings.get(device);
        JsonObject box = stbID == null ? null : box(d, stbID);
        if (box == null)
            return stbReply("INVALID_DEVICE", null);
        switch (action) {
        case "CheckBindingStatus":
            return stbReply("SUCCESS", box);
        case "UnBind":
            stbBindings.remove(device);
            remember(stbID, b);
            return stbReply("SUCCESS", null);
        case "SendInput":
            int key;
            try {
                key = Integer.parseInt(Data.str(b, "keyCode"));
            } catch (RuntimeException e) {
                key = -1;
            }
            if (key < 512 || key > 548)
                return stbReply("INVALID_KEYCODE", box);
            break;
        case "SwitchChannel":
            if (Epg.channel(d, Data.str(b, "channelID")) == null)
                return stbReply("INVALID_CHANNELID", box);
            break;
        case "BrowseURL":
            if (Data.str(b, "url") == null)
                return stbReply("MISSING_PARAMETER", box);
            break;
        case "GetChannelInfo":
        case "VerifyU3STB":
            return stbReply("SUCCESS", box);
        default:
            return stbReply("MISSING_PARAMETER", box);
        }
        remember(stbID, b);
        return stbReply("SUCCESS", box);
    }

    private static void remember(String stbID, JsonObject command) {
        Map<String, String> c = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : command.entrySet())
            c.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        lastCommands.put(stbID, c);
    }

    // ------------------------------------------------------------ teams, push, user settings, ads

    private static JsonObject favouriteTeam(Req req, String op) {
        JsonObject header = new JsonObject();
        JsonObject o = new JsonObject();
        o.add("responseHeader", header);
        String device = req.param("deviceId");
        if (device == null || device.isEmpty()) {
            header.addProperty("status", "ERROR");
            header.addProperty("exception", "deviceId missing");
            return o;
        }
        Map<Integer, Integer> teams = favouriteTeams.computeIfAbsent(device, k -> new LinkedHashMap<>());
        synchronized (teams) {
            if (op.equals("set")) {
                try {
                    for (JsonElement e : Data.arr(JsonParser.parseString(req.param("data", "{}")).getAsJsonObject(), "data"))
                        teams.put(e.getAsJsonObject().get("teamId").getAsInt(), e.getAsJsonObject().get("enabled").getAsInt());
                } catch (RuntimeException e) {
                    header.addProperty("status", "ERROR");
                    header.addProperty("exception", "bad data: " + e.getMessage());
                    return o;
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Integer> t : teams.entrySet()) {
                JsonObject team = new JsonObject();
                team.addProperty("teamId", t.getKey());
                team.addProperty("enabled", t.getValue());
                list.add(team);
            }
            o.add("response", list);
        }
        header.addProperty("status", "OK");
        header.addProperty("exception", "");
        return o;
    }

    private static JsonObject pushSetting(Data d, Req req) {
        JsonObject o = Data.obj(d.services, "push").deepCopy();
        o.addProperty("appId", req.param("appId", ""));
        return o;
    }

    /**
     * User-setting server: a JSON form field (pushMechanismJson: push token; userSettingJson: alert
     * and language settings) or an XML UserSetting (older alert settings), kept per device token.
     */
    private static Resp userSetting(Req req) {
        Map<String, String> fields = new LinkedHashMap<>();
        String xml = req.param("XML");
        String json = null;
        for (Map.Entry<String, String> p : req.params.entrySet())
            if (p.getKey().endsWith("Json"))
                json = p.getValue();
        if (xml != null) {
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
            while (m.find())
                fields.put(m.group(1), m.group(2));
        } else if (json != null) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
                    fields.put(e.getKey(), e.getValue().getAsString());
            } catch (RuntimeException e) {
                return Resp.text(400, "text/plain", "bad JSON field\n");
            }
        } else {
            fields.putAll(req.params);
        }
        String device = fields.getOrDefault("DeviceToken", fields.getOrDefault("deviceToken", ""));
        userSettings.computeIfAbsent(device, k -> new ConcurrentHashMap<>()).putAll(fields);
        if (xml != null)
            return Resp.text(200, "text/xml; charset=utf-8",
                    "<UserSettingResult><StatusCode>0</StatusCode><StatusDesc>Success</StatusDesc></UserSettingResult>");
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", "0");
        o.addProperty("StatusDesc", "Success");
        return Resp.json(o);
    }

    /** One ad per slot from the data; a slot without one answers an empty body (no ad). */
    private static Resp ad(Data d, Req req) {
        String slot = req.param("slot", "");
        JsonObject ad = Data.obj(Data.obj(d.services, "ads"), slot);
        if (!ad.has("image"))
            return Resp.text(200, "application/json; charset=utf-8", "");
        JsonObject o = new JsonObject();
        o.addProperty("image", Data.text(ad, "image", Data.lang(req.param("lang"))));
        o.addProperty("destination", Data.text(ad, "destination", Data.lang(req.param("lang"))));
        o.addProperty("impression", (req.https ? "https://" : "http://") + req.host + "/ad/impression?id=" + slot);
        return Resp.json(o);
    }
}
