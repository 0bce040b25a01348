package stubs.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

/**
 * The EPG feeds (gw-epg get-data: res-info, list-ch, list-chs; status and logo versions; logos),
 * and the programme schedule they and the searches read: each channel's daily slots placed on the
 * days around today, in the JVM's time zone.
 */
class Epg {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter KEY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final Pattern LOGO = Pattern.compile("ch(\\w+?)(_[ce])?\\.png");

    /** One airing of a programme slot. */
    static class Prog {
        String ch, key;
        JsonObject slot;
        ZonedDateTime start, end;

        String vim() {
            return "V" + key;
        }

        boolean recordable() {
            return Data.bool(slot, "recordable");
        }
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static LocalDate today() {
        return LocalDate.now(zone());
    }

    /** The airings of a channel's slots that start on the given day. */
    static List<Prog> day(Data d, String ch, LocalDate date) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement e : Data.arr(d.programmes, ch))
            slots.add(e.getAsJsonObject());
        slots.sort(Comparator.comparing(s -> LocalTime.parse(Data.str(s, "at"))));
        List<Prog> out = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            Prog p = new Prog();
            p.ch = ch;
            p.slot = slots.get(i);
            p.start = date.atTime(LocalTime.parse(Data.str(p.slot, "at"))).atZone(zone());
            LocalTime next = LocalTime.parse(Data.str(slots.get((i + 1) % slots.size()), "at"));
            p.end = (i + 1 < slots.size() ? date : date.plusDays(1)).atTime(next).atZone(zone());
            p.key = ch + "_" + p.start.format(KEY_TIME);
            out.add(p);
        }
        return out;
    }

    /** Everything on air during the day: the day's airings, led by the one running over midnight. */
    static List<Prog> cover(Data d, String ch, LocalDate date) {
        ZonedDateTime dayStart = date.atStartOfDay(zone());
        List<Prog> out = new ArrayList<>();
        for (Prog p : day(d, ch, date.minusDays(1)))
            if (p.end.isAfter(dayStart))
                out.add(p);
        out.addAll(day(d, ch, date));
        return out;
    }

    /** All channels' airings from yesterday to a week ahead, the range the searches cover. */
    static List<Prog> window(Data d) {
        List<Prog> out = new ArrayList<>();
        for (String ch : channelIds(d))
            for (int i = -1; i <= 7; i++)
                out.addAll(day(d, ch, today().plusDays(i)));
        return out;
    }

    /** The airing a key names ("<channel>_<yyyyMMddHHmm>"), or null. */
    static Prog find(Data d, String key) {
        if (key == null)
            return null;
        int u = key.lastIndexOf('_');
        if (u <= 0)
            return null;
        try {
            LocalDateTime t = LocalDateTime.parse(key.substring(u + 1), KEY_TIME);
            for (Prog p : day(d, key.substring(0, u), t.toLocalDate()))
                if (p.key.equals(key))
                    return p;
        } catch (RuntimeException e) {
            // not a key of ours
        }
        return null;
    }

    static Prog findVim(Data d, String vim) {
        return vim != null && vim.startsWith("V") ? find(d, vim.substring(1)) : null;
    }

    static List<String> channelIds(Data d) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : Data.arr(d.channels, "channels"))
            ids.add(Data.str(e.getAsJsonObject(), "id"));
        return ids;
    }

    static JsonObject channel(Data d, String id) {
        for (JsonElement e : Data.arr(d.channels, "channels"))
            if (id != null && id.equals(Data.str(e.getAsJsonObject(), "id")))
                return e.getAsJsonObject();
        return null;
    }

    /** Channel ids of a genre; "*" stands for all channels. */
    static List<String> genreChannels(Data d, JsonObject genre) {
        JsonElement chs = genre.get("channels");
        if (chs != null && chs.isJsonPrimitive() && "*".equals(chs.getAsString()))
            return channelIds(d);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : Data.arr(genre, "channels"))
            ids.add(e.getAsString());
        return ids;
    }

    /** Key of the first genre naming the channel itself (not through "*"). */
    static String genreKeyOf(Data d, String ch) {
        for (JsonElement e : Data.arr(d.channels, "genres"))
            for (JsonElement c : Data.arr(e.getAsJsonObject(), "channels"))
                if (c.getAsString().equals(ch))
                    return Data.str(e.getAsJsonObject(), "key");
        return "";
    }

    // ------------------------------------------------------------ documents

    /** A programme as the search engines return it (p_* fields, typed as the app reads them). */
    static JsonObject progDoc(Prog p) {
        JsonObject s = p.slot;
        JsonObject doc = new JsonObject();
        doc.addProperty("p_key", p.key);
        doc.add("p_channelId", number(p.ch));
        doc.addProperty("p_date", Integer.parseInt(p.start.format(DAY)));
        doc.addProperty("p_startTime", p.start.format(HHMM));
        doc.addProperty("p_start", p.start.toInstant().toEpochMilli());
        doc.addProperty("p_end", p.end.toInstant().toEpochMilli());
        doc.addProperty("p_name_en_us", Data.text(s, "name", "en"));
        doc.addProperty("p_name_zh_tw", Data.text(s, "name", "zh"));
        doc.addProperty("p_synopsis_en_us", Data.text(s, "synopsis", "en"));
        doc.addProperty("p_synopsis_zh_tw", Data.text(s, "synopsis", "zh"));
        doc.addProperty("p_genreId", Data.text(s, "genre", "en"));
        doc.addProperty("p_subGenreId", Data.text(s, "subGenre", "en"));
        doc.addProperty("p_leagueCode", Data.text(s, "league", "en"));
        doc.addProperty("p_recommended", Data.bool(s, "recommended") ? 1 : 0);
        doc.addProperty("p_recordable", String.valueOf(p.recordable()));
        doc.addProperty("p_npvrProg", p.recordable());
        doc.addProperty("p_vimProgId", p.vim());
        if (s.has("series")) {
            doc.addProperty("p_series_name_en_us", Data.text(s, "series", "en"));
            doc.addProperty("p_series_name_zh_tw", Data.text(s, "series", "zh"));
        }
        return doc;
    }

    static JsonObject channelDoc(Data d, JsonObject ch) {
        JsonObject doc = new JsonObject();
        String id = Data.str(ch, "id");
        doc.addProperty("ch_id", id);
        doc.addProperty("ch_name_long_en_us", Data.text(ch, "name", "en"));
        doc.addProperty("ch_name_long_zh_tw", Data.text(ch, "name", "zh"));
        doc.addProperty("ch_name_short_en_us", Data.text(ch, "short", "en"));
        doc.addProperty("ch_name_short_zh_tw", Data.text(ch, "short", "zh"));
        doc.addProperty("ch_genreKey", genreKeyOf(d, id));
        doc.addProperty("ch_scc", "RES");
        return doc;
    }

    static JsonElement number(String s) {
        try {
            return new JsonPrimitive(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(s);
        }
    }

    /** A programme in the gw-epg list format, named in one language. */
    private static JsonObject feedItem(Prog p, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("key", p.key);
        o.addProperty("name", Data.text(p.slot, "name", lang));
        o.addProperty("date", p.start.format(DAY));
        o.addProperty("startTime", p.start.format(HHMM));
        o.addProperty("endTime", p.end.format(HHMM));
        o.addProperty("duration", String.valueOf((p.end.toEpochSecond() - p.start.toEpochSecond()) / 60));
        o.addProperty("start", String.valueOf(p.start.toInstant().toEpochMilli()));
        o.addProperty("end", String.valueOf(p.end.toInstant().toEpochMilli()));
        o.addProperty("recordable", String.valueOf(p.recordable()));
        o.addProperty("npvrProg", String.valueOf(p.recordable()));
        o.addProperty("vimProgramId", p.vim());
        return o;
    }

    // ------------------------------------------------------------ feeds

    private static JsonObject sg(JsonObject data) {
        JsonObject status = new JsonObject();
        status.addProperty("errorCode", "0");
        status.addProperty("errorMsg", "Success");
        JsonObject root = new JsonObject();
        root.add("status", status);
        root.add("data", data);
        return root;
    }

    private static JsonObject sgError(String msg) {
        JsonObject root = sg(new JsonObject());
        root.getAsJsonObject("status").addProperty("errorCode", "1");
        root.getAsJsonObject("status").addProperty("errorMsg", msg);
        return root;
    }

    static JsonObject channelFeed(Data d, String lang) {
        JsonObject channel = new JsonObject();
        JsonArray ids = new JsonArray();
        channel.add("ids", ids);
        for (JsonElement e : Data.arr(d.channels, "channels")) {
            JsonObject ch = e.getAsJsonObject();
            String id = Data.str(ch, "id");
            ids.add(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", Data.text(ch, "name", lang));
            channel.add(id, o);
        }
        JsonObject data = new JsonObject();
        data.add("channel", channel);
        return sg(data);
    }

    static JsonObject genreFeed(Data d, String lang) {
        JsonObject genre = new JsonObject();
        JsonArray keys = new JsonArray();
        genre.add("keys", keys);
        int idx = 0;
        for (JsonElement e : Data.arr(d.channels, "genres")) {
            JsonObject g = e.getAsJsonObject();
            String key = Data.str(g, "key");
            keys.add(key);
            JsonObject o = new JsonObject();
            o.addProperty("genreKey", key);
            o.addProperty("id", Data.str(g, "id"));
            o.addProperty("genreIdx", String.valueOf(idx++));
            o.addProperty("name", Data.text(g, "name", lang));
            genre.add(key, o);
        }
        JsonObject data = new JsonObject();
        data.add("genre", genre);
        return sg(data);
    }

    static JsonObject genreToChFeed(Data d) {
        JsonObject g2c = new JsonObject();
        JsonArray keys = new JsonArray();
        g2c.add("keys", keys);
        for (JsonElement e : Data.arr(d.channels, "genres")) {
            JsonObject g = e.getAsJsonObject();
            keys.add(Data.str(g, "key"));
            JsonArray chs = new JsonArray();
            for (String id : genreChannels(d, g))
                chs.add(id);
            g2c.add(Data.str(g, "key"), chs);
        }
        JsonObject data = new JsonObject();
        data.add("genreToCh", g2c);
        return sg(data);
    }

    /** Programmes of the given channels on the day holding s_start (ms; default now). */
    static JsonObject programmeFeed(Data d, Req req, boolean several) {
        String chParam = req.param("s_ch");
        if (chParam == null || chParam.isEmpty())
            return sgError("s_ch missing");
        long start;
        try {
            start = Long.parseLong(req.param("s_start", "").trim());
        } catch (NumberFormatException e) {
            start = System.currentTimeMillis();
        }
        LocalDate date = Instant.ofEpochMilli(start).atZone(zone()).toLocalDate();
        String lang = Data.lang(req.param("r_lang"));
        Set<String> chs = new LinkedHashSet<>();
        for (String c : chParam.split(","))
            if (!c.trim().isEmpty())
                chs.add(c.trim());
        if (!several && chs.size() > 1)
            chs = Set.of(chs.iterator().next());
        JsonObject chProgram = new JsonObject();
        for (String ch : chs) {
            JsonArray list = new JsonArray();
            for (Prog p : cover(d, ch, date))
                list.add(feedItem(p, lang));
            chProgram.add(ch, list);
        }
        JsonObject data = new JsonObject();
        data.add("chProgram", chProgram);
        return sg(data);
    }

    static JsonObject statusFeed(Data d) {
        JsonObject data = new JsonObject();
        data.addProperty("epg-last-update", d.epgVersion);
        return sg(data);
    }

    // ------------------------------------------------------------ routing

    static Resp route(Req req) {
        Data d = Data.get();
        String fn = req.param("fn");
        String last = req.last();
        if ("res-info".equals(fn)) {
            String serv = req.param("r_serv", "");
            if (serv.equals("channel"))
                return Resp.json(channelFeed(d, Data.lang(req.param("r_lang"))));
            if (serv.equals("genre"))
                return Resp.json(genreFeed(d, Data.lang(req.param("r_lang"))));
            if (serv.equalsIgnoreCase("genreToCh"))
                return Resp.json(genreToChFeed(d));
            return Resp.json(sgError("unknown r_serv " + serv));
        }
        if ("list-ch".equals(fn))
            return Resp.json(programmeFeed(d, req, false));
        if ("list-chs".equals(fn))
            return Resp.json(programmeFeed(d, req, true));
        if ("status".equals(fn) || last.startsWith("epg-status"))
            return Resp.json(statusFeed(d));
        // debug copies of the feeds (ApiURL.isGenreAndChannelDebug)
        if (last.equals("sg_json_en.json"))
            return Resp.json(channelFeed(d, "en"));
        if (last.equals("sg_json_ch.json"))
            return Resp.json(channelFeed(d, "zh"));
        if (last.equals("sg_json_genre_ch.json"))
            return Resp.json(genreToChFeed(d));
        if (req.path.toLowerCase().contains("logo") && last.toLowerCase().contains("version"))
            return Resp.text(200, "text/plain; charset=utf-8", d.logoVersion);
        Matcher m = LOGO.matcher(last);
        if (req.path.contains("/channelLogo/") && m.matches()) {
            JsonObject ch = channel(d, m.group(1));
            if (ch == null)
                return Resp.notFound(req);
            return new Resp(200, "image/png", Images.logo(Data.str(ch, "color"), m.group(2) == null ? 0 : m.group(2).equals("_e") ? 1 : 2));
        }
        return null;
    }
}
