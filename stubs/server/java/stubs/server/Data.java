package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The data files, read again whenever one of them changes, so the answers follow the data.
 */
class Data {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String[] FILES = { "channels", "programmes", "vod", "featured", "teams", "services" };

    private static File dir;
    private static long stamp = -1;
    private static Data current;

    final JsonObject channels, programmes, vod, featured, teams, services;
    /** Checksums of the EPG files (channels and schedules) and of the channel logos. */
    final String epgVersion, logoVersion;

    private Data(JsonObject[] o, String epgVersion, String logoVersion) {
        channels = o[0];
        programmes = o[1];
        vod = o[2];
        featured = o[3];
        teams = o[4];
        services = o[5];
        this.epgVersion = epgVersion;
        this.logoVersion = logoVersion;
    }

    static synchronized void setDir(File d) {
        dir = d;
        stamp = -1;
    }

    static synchronized File dir() {
        if (dir == null)
            dir = new File(System.getProperty("stubs.data", "stubs/data"));
        return dir;
    }

    static synchronized Data get() {
        long s = 0;
        for (String f : FILES)
            s = s * 31 + new File(dir(), f + ".json").lastModified();
        if (current == null || s != stamp) {
            JsonObject[] o = new JsonObject[FILES.length];
            CRC32 epg = new CRC32();
            for (int i = 0; i < FILES.length; i++) {
                try {
                    byte[] bytes = Files.readAllBytes(new File(dir(), FILES[i] + ".json").toPath());
                    o[i] = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (i < 2)
                        epg.update(bytes);
                } catch (IOException e) {
                    o[i] = new JsonObject();
                }
            }
            CRC32 logos = new CRC32();
            for (JsonElement ch : arr(o[0], "channels"))
                logos.update((str(ch.getAsJsonObject(), "id") + ":" + str(ch.getAsJsonObject(), "color") + ";")
                        .getBytes(StandardCharsets.UTF_8));
            current = new Data(o, Long.toHexString(epg.getValue()), Long.toHexString(logos.getValue()));
            stamp = s;
        }
        return current;
    }

    // ------------------------------------------------------------ helpers

    /** "en" or "zh" from any of the app's language codes (en, en_us, zh, zh_tw, TC...). */
    static String lang(String code) {
        if (code == null)
            return "en";
        String c = code.toLowerCase();
        return c.startsWith("zh") || c.startsWith("tc") || c.startsWith("ch") ? "zh" : "en";
    }

    /** Value of obj[key][lang] for per-language texts, or obj[key] for plain ones, or "". */
    static String text(JsonObject obj, String key, String lang) {
        JsonElement e = obj == null ? null : obj.get(key);
        if (e == null || e.isJsonNull())
            return "";
        if (e.isJsonObject()) {
            JsonElement l = e.getAsJsonObject().get(lang);
            return l == null ? "" : l.getAsString();
        }
        return e.getAsString();
    }

    static String str(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** {"api_status":{"status_code":"0","message":"Success"},"data":data} */
    static JsonObject apiStatus(JsonObject data) {
        JsonObject status = new JsonObject();
        status.addProperty("status_code", "0");
        status.addProperty("message", "Success");
        JsonObject root = new JsonObject();
        root.add("api_status", status);
        root.add("data", data);
        return root;
    }

    static JsonObject apiError(String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status_code", "1");
        status.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("api_status", status);
        root.add("data", new JsonObject());
        return root;
    }

    /** Solr-style {"response":{"numFound","start","docs"}} inside the api_status wrapper. */
    static JsonObject solr(JsonArray docs, int numFound, int start) {
        JsonObject response = new JsonObject();
        response.addProperty("numFound", numFound);
        response.addProperty("start", start);
        response.add("docs", docs);
        JsonObject data = new JsonObject();
        data.add("response", response);
        return apiStatus(data);
    }

    static int intParam(StubServer.Req req, String name, int dflt) {
        try {
            return Integer.parseInt(req.param(name, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
