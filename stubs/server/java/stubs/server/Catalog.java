/*
 * Answers the stub server's content requests by picking a builder from the request path and
 * turning the loaded data into Gson JSON. The data comes from Data.get(): the on-demand
 * categories, products and series, the featured lists, the team lists, and the programme window
 * that Epg provides. Search answers follow two Solr shapes. Flat lists come from search and
 * filter, then Query.page. Grouped lists come from grouped. Most answers are wrapped by
 * Data.apiStatus, some through epgApp. Each on-demand answer rebuilds the parent map with parents,
 * so category paths, library roots and product docs all come from the same category tree read at
 * call time.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

/**
 * The content APIs besides the gw-epg feeds: the search engine (auto-complete, channel, grouped
 * programme and on-demand search, program_autocomplete, queryProduct, program-search), the
 * on-demand catalogue (getRootCategory, queryEpgCategoryTemplate, vod_json detail, the older
 * getVodPage), What's New,
 * the featured lists (genre list, highlights, league and sub-genre names, searches by genre) and
 * the sports team lists.
 */
class Catalog {

    /**
     * Because matches() must cover the whole path, the leading ".*" allows any prefix. Group 1 is
     * the language segment and group 2 the category id; the segment right after "detail" is
     * matched but not captured. For example, ".../vod_json/detail/RES/en/C1.json" gives language
     * "en" and category "C1".
     */
    private static final Pattern DETAIL = Pattern.compile(".*/vod_json/detail/\\w+/(\\w+)/([^/]+)\\.json");
    /**
     * Every path built by categoryPath starts with this prefix, and isMovie searches those paths
     * for category ids.
     */
    private static final String PATH_ROOT = "|||VODMPtRoot|||VODCatalog";
    /** Category ids whose products the app opens as movies. */
    private static final String[] MOVIE_CATEGORIES = { "C201009020000149", "C201002050000131" };

    /**
     * The checks run in a fixed order: the vod_json detail pattern, then team lists, then any path
     * containing "program-search", then the last path segment. A path that holds "program-search"
     * anywhere is therefore answered as a flat programme search before the switch is reached.
     */
    static Resp route(Req req) {
        Data d = Data.get();
        String last = req.last();
        // The language comes from languageCode, or from lang when languageCode is absent, and is
        // normalised by Data.lang before the builders use it.
        String lang = Data.lang(req.param("languageCode", req.param("lang")));
        Matcher m = DETAIL.matcher(req.path);
        if (m.matches()) {
            JsonObject detail = categoryDetail(d, m.group(2), Data.lang(m.group(1)));
            // An unknown category id gives a not-found response here, while getVodPage and team
            // lists answer an unknown id with an API error body.
            return detail == null ? Resp.notFound(req) : Resp.json(detail);
        }
        // The team list key is the last segment minus its five-character ".json" suffix, so
        // "C42.json" looks up "C42".
        if (req.path.contains("/sports/team/") && last.endsWith(".json"))
            return Resp.json(teamList(d, last.substring(0, last.length() - 5)));
        if (req.path.contains("program-search"))
            return Resp.json(programSearch(d, req));
        switch (last) {
        case "getRootCategory":
            return Resp.json(epgApp("category", rootCategories(d, lang)));
        case "getVodPage":
            return Resp.json(vodPage(d, req.param("pageId", ""), lang));
        case "queryEpgCategoryTemplate":
            return Resp.json(search(templateDocs(d), req));
        case "queryProduct":
            return Resp.json(search(productDocs(d), req));
        case "getWhatsNew":
            return Resp.json(epgApp("new", whatsNew(d, lang)));
        case "getVODHighlight":
        case "getChannelHighlight":
            return Resp.json(epgApp("adv", highlights(d, last, lang)));
        case "getSportsVODHighlight":
        case "getSportsChannelHighlight":
            return Resp.json(epgApp("highlight", highlights(d, last, lang)));
        case "getSportCategory":
            return Resp.json(epgApp("category", leagues(d, lang)));
        case "getCategory":
            return Resp.json(epgApp("category", subGenres(d, lang)));
        case "getGenreList":
            return Resp.json(genreList(d));
        case "epgAutoComplete":
            return Resp.json(autoComplete(d, req));
        case "channel":
        case "channel-search":
            return Resp.json(channelSearch(d, req));
        case "program":
            // The same "program" segment serves two shapes: without group.limit and without lang
            // it is the flat programSearch, and with either parameter it is the grouped
            // programGroups.
            return Resp.json(req.param("group.limit") == null && req.param("lang") == null
                    ? programSearch(d, req) : programGroups(d, req));
        case "program_autocomplete":
            return Resp.json(programAutoComplete(d, req));
        case "vod":
            return Resp.json(vodSearch(d, req));
        case "searchEpgProgramByGenre":
            return Resp.json(programsByGenre(d, req));
        case "searchVodProgramByGenre":
            return Resp.json(vodByGenre(d, req));
        default:
            // A last segment not listed here gives null instead of a response.
            return null;
        }
    }

    // ------------------------------------------------------------ wrappers

    /** The epg-app format: api_status, then data.status{error} and data.data{key: list}. */
    private static JsonObject epgApp(String key, JsonArray list) {
        JsonObject status = new JsonObject();
        status.addProperty("error", 0);
        status.addProperty("error_msg", "Success");
        JsonObject inner = new JsonObject();
        inner.add(key, list);
        JsonObject data = new JsonObject();
        data.add("status", status);
        data.add("data", inner);
        // The status and data pair built above is nested under Data.apiStatus, so epg-app answers
        // carry two status levels.
        return Data.apiStatus(data);
    }

    /** Flat Solr answer over docs: q (field syntax or plain words), fq, sort, start, rows, fl. */
    private static JsonObject search(List<JsonObject> docs, Req req) {
        // Hits must pass both q and fq. They are sorted and then paged. The reported total is the
        // hit count before paging, and the requested start is echoed back. Start defaults to 0 and
        // rows to 10.
        List<JsonObject> hits = filter(docs, req.param("q"), req.param("fq"));
        hits.sort(Query.sort(req.param("sort")));
        int start = Data.intParam(req, "start", 0), rows = Data.intParam(req, "rows", 10);
        return Data.solr(Query.page(hits, start, rows, req.param("fl")), hits.size(), start);
    }

    private static List<JsonObject> filter(List<JsonObject> docs, String q, String fq) {
        // The two parsed predicates are joined with and(), so a document must satisfy both to be
        // kept; the input order of docs is kept in the result.
        Predicate<JsonObject> p = Query.parse(q).and(Query.parse(fq));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : docs)
            if (p.test(doc))
                hits.add(doc);
        return hits;
    }

    /**
     * Solr grouped answer: hits grouped by key (groups in order of first hit), groups paged by
     * start/rows, each group's docs cut at group.limit.
     */
    private static JsonObject grouped(String groupField, List<JsonObject> hits, Function<JsonObject, String> key,
            Req req, int defaultRows) {
        // LinkedHashMap keeps groups in the order of their first hit, so when hits arrive sorted
        // by start time, groups follow that order too.
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject doc : hits)
            groups.computeIfAbsent(key.apply(doc), k -> new ArrayList<>()).add(doc);
        int start = Data.intParam(req, "start", 0), rows = Data.intParam(req, "rows", defaultRows);
        // group.limit defaults to 1, so each group shows only its first doc unless more are asked
        // for, while numFound still reports the group's full size.
        int limit = Data.intParam(req, "group.limit", 1);
        JsonArray list = new JsonArray();
        int i = 0;
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            // The counter i advances for every group, skipped or not. Groups before start are
            // dropped, and once rows groups are listed the rest are passed over. For example, with
            // 10 groups, start 2 and rows 3, the third to fifth groups are returned. ngroups still
            // reports all 10.
            if (i++ < start || list.size() >= rows)
                continue;
            JsonObject doclist = new JsonObject();
            doclist.addProperty("numFound", g.getValue().size());
            doclist.addProperty("start", 0);
            doclist.add("docs", Query.page(g.getValue(), 0, limit, req.param("fl")));
            JsonObject group = new JsonObject();
            group.addProperty("groupValue", g.getKey());
            group.add("doclist", doclist);
            list.add(group);
        }
        JsonObject container = new JsonObject();
        container.addProperty("matches", hits.size());
        container.addProperty("ngroups", groups.size());
        container.add("groups", list);
        JsonObject grouped = new JsonObject();
        grouped.add(groupField, container);
        JsonObject data = new JsonObject();
        data.add("grouped", grouped);
        return Data.apiStatus(data);
    }

    private static boolean contains(String haystack, String needle) {
        // This is a case-insensitive substring test in which only the needle is trimmed. A null
        // haystack never matches, and a needle that trims to empty matches any non-null haystack.
        // The needle must not be null.
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT).trim());
    }

    // ------------------------------------------------------------ programmes

    private static List<JsonObject> upcoming(Data d) {
        // These are airings not yet ended at the current clock time, so programmes already on air
        // are kept.
        return endingAfter(d, System.currentTimeMillis());
    }

    /** The window's airings that end after the given time, by start. */
    private static List<JsonObject> endingAfter(Data d, long now) {
        List<JsonObject> docs = new ArrayList<>();
        for (Epg.Prog p : Epg.window(d))
            if (p.end.toInstant().toEpochMilli() > now)
                docs.add(Epg.progDoc(p));
        // Docs are ordered by their p_start value read as a long, whatever order Epg.window gives.
        docs.sort(Comparator.comparingLong(o -> o.get("p_start").getAsLong()));
        return docs;
    }

    private static boolean nameMatches(JsonObject doc, String q) {
        // A programme matches when q appears in its English or Chinese programme name or series
        // name.
        return contains(Query.value(doc.get("p_name_en_us")), q) || contains(Query.value(doc.get("p_name_zh_tw")), q)
                || contains(Query.value(doc.get("p_series_name_en_us")), q)
                || contains(Query.value(doc.get("p_series_name_zh_tw")), q);
    }

    /** Flat programme search: program-search (synopsis by p_key, featured sports) and legacy search. */
    private static JsonObject programSearch(Data d, Req req) {
        // There are three modes. "p_key:X" returns the single airing with that key, or none. Plain
        // words are matched by name and then only fq filters. Field syntax is handed to filter as
        // a query. The default sort is ascending start time.
        String q = req.param("q", "");
        // Whitespace around the term is allowed and the key is the run of non-space characters, so
        // " p_key:ABC " looks up "ABC".
        Matcher key = Pattern.compile("\\s*p_key:(\\S+)\\s*").matcher(q);
        if (key.matches()) {
            Epg.Prog p = Epg.find(d, key.group(1));
            JsonArray docs = new JsonArray();
            if (p != null)
                docs.add(Query.project(Epg.progDoc(p), req.param("fl")));
            // A key lookup gives at most one doc, so the total is 0 or 1 and start is reported as
            // 0 whatever was asked.
            return Data.solr(docs, docs.size(), 0);
        }
        List<JsonObject> all = new ArrayList<>();
        for (Epg.Prog p : Epg.window(d))
            all.add(Epg.progDoc(p));
        if (!Query.isQuery(q)) {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject doc : all)
                if (nameMatches(doc, q))
                    hits.add(doc);
            all = hits;
            // Clearing q stops filter from parsing the plain words again as a field query; only fq
            // then applies.
            q = null;
        }
        List<JsonObject> hits = filter(all, q, req.param("fq"));
        hits.sort(Query.sort(req.param("sort", "p_start asc")));
        int start = Data.intParam(req, "start", 0), rows = Data.intParam(req, "rows", 10);
        return Data.solr(Query.page(hits, start, rows, req.param("fl")), hits.size(), start);
    }

    /**
     * Programmes of the window whose name holds q, grouped by name in the asked language; as a
     * search by name, it keeps the airings already ended (the app drops them).
     */
    private static JsonObject programGroups(Data d, Req req) {
        String q = req.param("q", "");
        // The language picks both the name field and the group field. A language that Data.lang
        // maps to "zh" groups on p_name_zh_tw_s, and any other language groups on p_name_en_us_s.
        final String nameField = Data.lang(req.param("lang")).equals("zh") ? "p_name_zh_tw" : "p_name_en_us";
        List<JsonObject> hits = new ArrayList<>();
        // Passing 0 as the cut-off keeps every airing of the window whose end is after the epoch,
        // including airings already ended.
        for (JsonObject doc : endingAfter(d, 0))
            if (Query.isQuery(q) ? Query.parse(q).test(doc) : nameMatches(doc, q))
                hits.add(doc);
        // Groups are keyed by the name in the asked language, so every airing of a title forms one
        // group. Up to 10 groups are returned by default.
        return grouped(nameField + "_s", hits, doc -> doc.get(nameField).getAsString(), req, 10);
    }

    /** All coming airings of the programme a key names, as one group. */
    private static JsonObject programAutoComplete(Data d, Req req) {
        final String nameField = Data.lang(req.param("lang")).equals("zh") ? "p_name_zh_tw" : "p_name_en_us";
        // An unknown or missing p_key leaves the hit list empty, which still gives a grouped
        // answer with no groups.
        Epg.Prog p = Epg.find(d, req.param("p_key"));
        List<JsonObject> hits = new ArrayList<>();
        if (p != null) {
            String name = Epg.progDoc(p).get(nameField).getAsString();
            // Only coming airings whose name in the asked language equals the named programme's
            // name exactly are collected, so all hits fall into a single group. The default of
            // 1000 therefore only bounds rows.
            for (JsonObject doc : upcoming(d))
                if (doc.get(nameField).getAsString().equals(name))
                    hits.add(doc);
        }
        return grouped(nameField + "_s", hits, doc -> doc.get(nameField).getAsString(), req, 1000);
    }

    private static JsonObject programsByGenre(Data d, Req req) {
        final String genre = req.param("genreId", "");
        final List<String> subs = list(req.param("subgenreId"));
        List<JsonObject> docs = new ArrayList<>();
        for (Epg.Prog p : Epg.window(d)) {
            JsonObject doc = Epg.progDoc(p);
            // The genre is compared ignoring case. The sub-genre filter passes when no sub-genres
            // were asked for, or when the upper-cased p_subGenreId or p_leagueCode is in the list.
            // For example, subgenreId "nba,*" becomes ["NBA"] and matches a doc whose league code
            // is "nba".
            if (doc.get("p_genreId").getAsString().equalsIgnoreCase(genre)
                    && (subs.isEmpty() || subs.contains(doc.get("p_subGenreId").getAsString().toUpperCase(Locale.ROOT))
                            || subs.contains(doc.get("p_leagueCode").getAsString().toUpperCase(Locale.ROOT))))
                docs.add(doc);
        }
        // The genre-filtered docs then go through the normal q, fq, sort and paging of search.
        return search(docs, req);
    }

    /** Comma list, upper-cased; empty for none or "*". */
    private static List<String> list(String s) {
        // For example, "a, *,,b" gives ["A", "B"]: blank entries and "*" are dropped, and the rest
        // are trimmed and upper-cased. A null string gives an empty list, which callers read as no
        // sub-genre filter.
        List<String> out = new ArrayList<>();
        if (s != null)
            for (String x : s.split(","))
                if (!x.trim().isEmpty() && !x.trim().equals("*"))
                    out.add(x.trim().toUpperCase(Locale.ROOT));
        return out;
    }

    // ------------------------------------------------------------ channels

    private static List<JsonObject> channelDocs(Data d) {
        List<JsonObject> docs = new ArrayList<>();
        // One doc is made for each entry of the channels array in d.channels, in array order, each
        // through Epg.channelDoc.
        for (JsonElement e : Data.arr(d.channels, "channels"))
            docs.add(Epg.channelDoc(d, e.getAsJsonObject()));
        return docs;
    }

    private static boolean channelMatches(JsonObject doc, String q) {
        // A channel matches on an exact channel id after q is trimmed, or on q appearing in its
        // long or short name in English or Chinese.
        return doc.get("ch_id").getAsString().equals(q.trim()) || contains(Query.value(doc.get("ch_name_long_en_us")), q)
                || contains(Query.value(doc.get("ch_name_long_zh_tw")), q)
                || contains(Query.value(doc.get("ch_name_short_en_us")), q)
                || contains(Query.value(doc.get("ch_name_short_zh_tw")), q);
    }

    private static JsonObject channelSearch(Data d, Req req) {
        String q = req.param("q", "");
        // Field-syntax queries use the generic Solr path with fq. The plain-word path below
        // filters by channelMatches only and does not apply fq.
        if (Query.isQuery(q))
            return search(channelDocs(d), req);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : channelDocs(d))
            if (channelMatches(doc, q))
                hits.add(doc);
        hits.sort(Query.sort(req.param("sort")));
        int start = Data.intParam(req, "start", 0), rows = Data.intParam(req, "rows", 10);
        return Data.solr(Query.page(hits, start, rows, req.param("fl")), hits.size(), start);
    }

    // ------------------------------------------------------------ auto-complete

    private static JsonObject autoComplete(Data d, Req req) {
        String q = req.param("q", "");
        JsonArray programs = new JsonArray(), vods = new JsonArray(), channels = new JsonArray();
        // A blank q gives three empty lists without scanning anything.
        if (!q.trim().isEmpty()) {
            List<String> seen = new ArrayList<>();
            for (JsonObject doc : upcoming(d)) {
                String name = doc.get("p_name_en_us").getAsString();
                // Upcoming airings come in start order and are de-duplicated by English name, so
                // each title appears once, taken from its earliest coming airing. The cap of five
                // stops additions, though the loop still runs to the end.
                if (programs.size() < 5 && nameMatches(doc, q) && !seen.contains(name)) {
                    seen.add(name);
                    // Only these fields are kept for programmes, whereas products and channels
                    // below are added as full docs.
                    programs.add(Query.project(doc, "p_channelId,p_name_en_us,p_name_zh_tw,p_key,p_series_name_en_us,p_series_name_zh_tw"));
                }
            }
            // The list is cleared so that programme names already seen cannot block product series
            // groups.
            seen.clear();
            for (JsonObject doc : productDocs(d)) {
                String group = doc.get("product_series_group_t").getAsString();
                // Products are de-duplicated by series group, so a series contributes at most one
                // episode, and a standalone product is its own group.
                if (vods.size() < 5 && productMatches(doc, q) && !seen.contains(group)) {
                    seen.add(group);
                    vods.add(doc);
                }
            }
            for (JsonObject doc : channelDocs(d))
                if (channels.size() < 5 && channelMatches(doc, q))
                    channels.add(doc);
        }
        JsonObject data = new JsonObject();
        data.add("program", programs);
        data.add("vod", vods);
        data.add("channel", channels);
        return Data.apiStatus(data);
    }

    // ------------------------------------------------------------ on demand

    private static JsonObject categories(Data d) {
        // This object is keyed by category id. Each value may hold children, items, template,
        // title, image, rollover and handling.
        return Data.obj(d.vod, "categories");
    }

    /** Parent of each category and category of each title (product or series). */
    private static Map<String, String> parents(Data d) {
        // The map links each child category to its parent, each item to the category listing it,
        // and each episode to its series. putIfAbsent keeps the first owner met in iteration order
        // when an id is listed more than once.
        Map<String, String> parent = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> c : categories(d).entrySet()) {
            for (JsonElement child : Data.arr(c.getValue().getAsJsonObject(), "children"))
                parent.putIfAbsent(child.getAsString(), c.getKey());
            for (JsonElement item : Data.arr(c.getValue().getAsJsonObject(), "items"))
                parent.putIfAbsent(item.getAsString(), c.getKey());
        }
        for (Map.Entry<String, JsonElement> s : Data.obj(d.vod, "series").entrySet())
            for (JsonElement ep : Data.arr(s.getValue().getAsJsonObject(), "episodes"))
                parent.putIfAbsent(ep.getAsString(), s.getKey());
        return parent;
    }

    /** "|||VODMPtRoot|||VODCatalog|||<root>|||...|||<catId>" */
    private static String categoryPath(Map<String, String> parents, String catId) {
        StringBuilder path = new StringBuilder();
        // The walk goes upward, prepending each id until one has no parent. With C2 under C1 and
        // C1 a root, the result is "|||VODMPtRoot|||VODCatalog|||C1|||C2".
        for (String c = catId; c != null; c = parents.get(c))
            path.insert(0, "|||" + c);
        return PATH_ROOT + path;
    }

    private static String rootOf(Map<String, String> parents, String catId) {
        // The parent links are followed to the top, so an id with no parent is its own root.
        // Callers prefix the root with "L" to make libId.
        String c = catId;
        while (parents.get(c) != null)
            c = parents.get(c);
        return c;
    }

    private static JsonArray rootCategories(Data d, String lang) {
        JsonArray out = new JsonArray();
        // Entries follow the order of the roots array. The image paths are built from the id, with
        // an _off suffix before selection and an _on suffix after.
        for (JsonElement e : Data.arr(d.vod, "roots")) {
            String id = e.getAsString();
            JsonObject cat = Data.obj(categories(d), id);
            JsonObject o = new JsonObject();
            o.addProperty("handlingIndicator", Data.text(cat, "handling", lang));
            o.addProperty("name", Data.text(cat, "title", lang));
            o.addProperty("categoryId", id);
            o.addProperty("beforeSelectImagePath", "/shares/epgapp/root/" + id + "_off.png");
            o.addProperty("afterSelectImagePath", "/shares/epgapp/root/" + id + "_on.png");
            out.add(o);
        }
        return out;
    }

    private static List<JsonObject> templateDocs(Data d) {
        List<JsonObject> docs = new ArrayList<>();
        for (Map.Entry<String, JsonElement> c : categories(d).entrySet()) {
            JsonObject doc = new JsonObject();
            doc.addProperty("category_id_t", c.getKey());
            // A category without a template yields a doc holding only category_id_t.
            String template = Data.str(c.getValue().getAsJsonObject(), "template");
            if (template != null)
                doc.addProperty("category_template_EPGAPP_id_t", template);
            docs.add(doc);
        }
        return docs;
    }

    /** vod_json/detail/RES/<lang>/<catId>.json: the category and its items in one language. */
    private static JsonObject categoryDetail(Data d, String catId, String lang) {
        // An id not under categories gives null, which route turns into a not-found response.
        JsonObject cat = categories(d).has(catId) ? categories(d).getAsJsonObject(catId) : null;
        if (cat == null)
            return null;
        Map<String, String> parents = parents(d);
        JsonObject parent = new JsonObject();
        parent.addProperty("catId", catId);
        parent.addProperty("catTitle", Data.text(cat, "title", lang));
        parent.addProperty("hdImg1Path", Data.text(cat, "image", lang));
        parent.addProperty("rolloverMessage", Data.text(cat, "rollover", lang));
        parent.addProperty("categoryIdPath", categoryPath(parents, catId));
        // libId is "L" followed by the top-level category above this one, for example "LC1" for C2
        // under root C1.
        parent.addProperty("libId", "L" + rootOf(parents, catId));
        JsonArray items = new JsonArray();
        // Child categories are listed first as type "C" entries, and the category's own items
        // follow.
        for (JsonElement e : Data.arr(cat, "children")) {
            String id = e.getAsString();
            JsonObject child = Data.obj(categories(d), id);
            JsonObject c = new JsonObject();
            c.addProperty("catId", id);
            c.addProperty("catTitle", Data.text(child, "title", lang));
            c.addProperty("libId", "L" + rootOf(parents, id));
            c.addProperty("hdImg1Path", Data.text(child, "image", lang));
            JsonObject item = new JsonObject();
            item.addProperty("type", "C");
            item.add("category", c);
            items.add(item);
        }
        // The category's image serves as logoImg2Path for every series and programme listed under
        // it.
        String catImage = Data.text(cat, "image", lang);
        for (JsonElement e : Data.arr(cat, "items")) {
            String id = e.getAsString();
            JsonObject item = new JsonObject();
            // An item id that is a key of the series object becomes a type "S" entry with its
            // episodes. Any other id is read as a product and becomes type "P".
            if (Data.obj(d.vod, "series").has(id)) {
                JsonObject s = Data.obj(d.vod, "series").getAsJsonObject(id);
                JsonObject series = new JsonObject();
                series.addProperty("seriesId", id);
                series.addProperty("seriesTitle", Data.text(s, "title", lang));
                series.addProperty("hdImg1Path", Data.text(s, "image", lang));
                series.addProperty("logoImg2Path", catImage);
                series.addProperty("languages", Data.text(s, "languages", lang));
                series.addProperty("synopsis", Data.text(s, "synopsis", lang));
                series.addProperty("actors", Data.text(s, "actors", lang));
                JsonArray episodes = new JsonArray();
                for (JsonElement ep : Data.arr(s, "episodes")) {
                    JsonObject p = Data.obj(Data.obj(d.vod, "products"), ep.getAsString());
                    JsonObject o = programme(p, ep.getAsString(), lang, catImage, s);
                    // An episode without its own episodeName shows the product title instead.
                    o.addProperty("episodeName", Data.text(p, p.has("episodeName") ? "episodeName" : "title", lang));
                    episodes.add(o);
                }
                series.add("episode", episodes);
                item.addProperty("type", "S");
                item.add("series", series);
            } else {
                JsonObject p = Data.obj(Data.obj(d.vod, "products"), id);
                JsonObject o = programme(p, id, lang, catImage, null);
                o.addProperty("episodeTitle", Data.text(p, "title", lang));
                o.addProperty("episodeName", Data.text(p, "episodeName", lang));
                item.addProperty("type", "P");
                item.add("programs", o);
            }
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("parentCategory", parent);
        data.add("items", items);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return root;
    }

    /** Older catalogue page (getVodPage): a category, its sub-categories and its products. */
    private static JsonObject vodPage(Data d, String pageId, String lang) {
        // An unknown page id gives an API error body and not a not-found response.
        JsonObject cat = categories(d).has(pageId) ? categories(d).getAsJsonObject(pageId) : null;
        if (cat == null)
            return Data.apiError("No page " + pageId);
        JsonArray subCategories = new JsonArray(), subProducts = new JsonArray();
        for (JsonElement e : Data.arr(cat, "children"))
            subCategories.add(pageNode(e.getAsString(), Data.obj(categories(d), e.getAsString()), lang));
        // The page's own template decides the type, sport or movie, that every product on the page
        // carries.
        String type = pageNode(pageId, cat, lang).get("type").getAsString();
        for (JsonElement e : Data.arr(cat, "items")) {
            JsonObject s = Data.obj(Data.obj(d.vod, "series"), e.getAsString());
            // An item that is not a series with episodes is listed as itself, so a series expands
            // to one product per episode.
            JsonArray ids = s.has("episodes") ? Data.arr(s, "episodes") : new JsonArray();
            if (ids.size() == 0)
                ids.add(e.getAsString());
            for (JsonElement id : ids) {
                JsonObject p = Data.obj(Data.obj(d.vod, "products"), id.getAsString());
                String image = "/shares/vod_images/" + Data.text(p, "image", lang);
                String episode = Data.text(p, "episodeName", lang);
                JsonObject o = new JsonObject();
                o.addProperty("id", id.getAsString());
                // A non-empty episode name is appended after a space, so title "Show" and episode
                // "Ep 1" give "Show Ep 1".
                o.addProperty("name", Data.text(p, "title", lang) + (episode.isEmpty() ? "" : " " + episode));
                o.addProperty("type", type);
                o.addProperty("poster1", image);
                o.addProperty("poster2", image);
                o.addProperty("pic1", image);
                o.addProperty("duration", Data.text(p, "duration", lang));
                // Languages and actors come from the product when it has them, and from the series
                // otherwise.
                o.addProperty("language", Data.text(p.has("languages") ? p : s, "languages", lang));
                o.addProperty("actor", Data.text(p.has("actors") ? p : s, "actors", lang));
                o.addProperty("synopsis", Data.text(p, "synopsis", lang));
                o.addProperty("on_air_start_date", "");
                subProducts.add(o);
            }
        }
        JsonObject inner = new JsonObject();
        inner.add("request_category", pageNode(pageId, cat, lang));
        inner.add("sub_categories", subCategories);
        inner.add("sub_products", subProducts);
        JsonObject data = new JsonObject();
        data.add("data", inner);
        return Data.apiStatus(data);
    }

    private static JsonObject pageNode(String id, JsonObject cat, String lang) {
        String template = Data.text(cat, "template", lang);
        String image = "/shares/vod_images/" + Data.text(cat, "image", lang);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", Data.text(cat, "title", lang));
        // Templates SportList, GolfList and PGAList give type "sport"; any other template,
        // including an empty one, gives "movie".
        o.addProperty("type", template.equals("SportList") || template.equals("GolfList") || template.equals("PGAList") ? "sport" : "movie");
        o.addProperty("description", Data.text(cat, "rollover", lang));
        o.addProperty("pic1", image);
        o.addProperty("logo1", image);
        return o;
    }

    private static JsonObject programme(JsonObject p, String id, String lang, String catImage, JsonObject series) {
        JsonObject o = new JsonObject();
        o.addProperty("episodeId", id);
        o.addProperty("duration", Data.text(p, "duration", lang));
        o.addProperty("hdImg1Path", Data.text(p, "image", lang));
        o.addProperty("logoImg2Path", catImage);
        // Languages and actors fall back to the series only when a series is passed and the
        // product lacks its own value. For standalone products, series is null and the product is
        // always used.
        o.addProperty("languages", Data.text(p.has("languages") || series == null ? p : series, "languages", lang));
        o.addProperty("synopsis", Data.text(p, "synopsis", lang));
        o.addProperty("actors", Data.text(p.has("actors") || series == null ? p : series, "actors", lang));
        o.addProperty("classification", Data.text(p, "classification", lang));
        return o;
    }

    /** Every product as the search engine indexes it (product_*, series_*, category_* fields). */
    static List<JsonObject> productDocs(Data d) {
        // One doc is built per product. The category is the one holding the product's series when
        // it belongs to one, or the one holding the product otherwise. Products with no category
        // found either way are skipped, so they are never searchable.
        Map<String, String> parents = parents(d);
        JsonObject seriesAll = Data.obj(d.vod, "series");
        List<JsonObject> docs = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : Data.obj(d.vod, "products").entrySet()) {
            String id = e.getKey();
            JsonObject p = e.getValue().getAsJsonObject();
            // The product counts as part of a series only when its recorded owner is a key of the
            // series object; otherwise the owner is taken as a category.
            String seriesId = seriesAll.has(parents.get(id)) ? parents.get(id) : null;
            JsonObject s = seriesId == null ? null : seriesAll.getAsJsonObject(seriesId);
            String catId = parents.get(seriesId == null ? id : seriesId);
            if (catId == null)
                continue;
            JsonObject cat = Data.obj(categories(d), catId);
            JsonObject root = Data.obj(categories(d), rootOf(parents, catId));
            JsonObject doc = new JsonObject();
            doc.addProperty("type", "product");
            doc.addProperty("product_id_t", id);
            // The series group is the series id for episodes and the product's own id otherwise.
            // Grouped on-demand searches and auto-complete de-duplication rely on this field.
            doc.addProperty("product_series_group_t", seriesId == null ? id : seriesId);
            // The English duration text is parsed as a double, so "12.5" gives 12.5 and an empty
            // text gives 0. Non-numeric text would throw NumberFormatException.
            doc.addProperty("product_duration_td", Double.parseDouble(Data.text(p, "duration", "en").isEmpty() ? "0" : Data.text(p, "duration", "en")));
            doc.addProperty("meta_CLASS_type_id_t", Data.text(p, "classification", "en"));
            // A product without cpType is indexed as "SVOD".
            doc.addProperty("product_cp_type_t", p.has("cpType") ? Data.text(p, "cpType", "en") : "SVOD");
            doc.addProperty("category_id_t", catId);
            doc.addProperty("category_id_path_t", categoryPath(parents, catId));
            doc.addProperty("product_genre_t", Data.text(p, "genre", "en"));
            doc.addProperty("product_sub_genre_t", Data.text(p, "subGenre", "en"));
            JsonArray platforms = new JsonArray();
            platforms.add("VE_WEB");
            platforms.add("ANDROID");
            doc.add("extra_platform", platforms);
            for (String lang : new String[] { "en", "zh" }) {
                // The data's language keys en and zh become the en_us and zh_tw infixes of the
                // field names.
                String l = lang.equals("en") ? "en_us" : "zh_tw";
                doc.addProperty("product_" + l + "_name_t", Data.text(p, "title", lang));
                doc.addProperty("product_" + l + "_episode_name_t", Data.text(p, "episodeName", lang));
                doc.addProperty("product_" + l + "_synopsis_t", Data.text(p, "synopsis", lang));
                doc.addProperty("product_" + l + "_actor_t", Data.text(p.has("actors") || s == null ? p : s, "actors", lang));
                doc.addProperty("product_" + l + "_language_t", Data.text(p.has("languages") || s == null ? p : s, "languages", lang));
                doc.addProperty("product_" + l + "_image_file1_t", Data.text(p, "image", lang));
                doc.addProperty("category_" + l + "_hd_image_1_t", Data.text(cat, "image", lang));
                doc.addProperty("library_" + l + "_library_display_name_t", Data.text(root, "title", lang));
                if (s != null) {
                    doc.addProperty("series_" + l + "_name_t", Data.text(s, "title", lang));
                    doc.addProperty("series_" + l + "_image_1_t", Data.text(s, "image", lang));
                    doc.addProperty("series_" + l + "_actor_t", Data.text(s, "actors", lang));
                    doc.addProperty("series_" + l + "_synopsis_t", Data.text(s, "synopsis", lang));
                }
            }
            // Only products inside a series get series_series_id_t, alongside the series_* name,
            // image, actor and synopsis fields set above.
            if (s != null)
                doc.addProperty("series_series_id_t", seriesId);
            docs.add(doc);
        }
        return docs;
    }

    private static boolean productMatches(JsonObject doc, String q) {
        // The test looks at product, series and episode names in both languages and stops at the
        // first field that holds q.
        for (String f : new String[] { "product_en_us_name_t", "product_zh_tw_name_t", "series_en_us_name_t",
                "series_zh_tw_name_t", "product_en_us_episode_name_t", "product_zh_tw_episode_name_t" })
            if (contains(Query.value(doc.get(f)), q))
                return true;
        return false;
    }

    private static boolean isMovie(JsonObject doc) {
        for (String c : MOVIE_CATEGORIES)
            if (doc.get("category_id_path_t").getAsString().contains(c))
                return true;
        return false;
    }

    /** On-demand search: products whose names hold q, grouped by series. */
    private static JsonObject vodSearch(Data d, Req req) {
        String q = req.param("q", "");
        // With type=movie, only products under the movie categories are kept; any other type
        // value, or none, keeps all matches.
        boolean movies = "movie".equalsIgnoreCase(req.param("type"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : productDocs(d))
            if ((Query.isQuery(q) ? Query.parse(q).test(doc) : productMatches(doc, q)) && (!movies || isMovie(doc)))
                hits.add(doc);
        // Groups are formed by series group, so episodes of one series share a group and each
        // standalone product forms its own. Up to 10 groups are returned by default.
        return grouped("product_series_group_t", hits, doc -> doc.get("product_series_group_t").getAsString(), req, 10);
    }

    private static JsonObject vodByGenre(Data d, Req req) {
        String genre = req.param("genreId", "");
        List<String> subs = list(req.param("subgenreId"));
        List<JsonObject> hits = new ArrayList<>();
        // The genre is compared ignoring case, and the sub-genre must be in the upper-cased list
        // unless that list is empty. There is no q filter here, only genre, sub-genre and paging.
        for (JsonObject doc : productDocs(d))
            if (doc.get("product_genre_t").getAsString().equalsIgnoreCase(genre)
                    && (subs.isEmpty() || subs.contains(doc.get("product_sub_genre_t").getAsString().toUpperCase(Locale.ROOT))))
                hits.add(doc);
        return grouped("product_series_group_t", hits, doc -> doc.get("product_series_group_t").getAsString(), req, 10);
    }

    // ------------------------------------------------------------ featured, what's new, teams

    private static JsonObject genreList(Data d) {
        JsonArray genres = new JsonArray();
        for (JsonElement e : Data.arr(d.featured, "genreList")) {
            JsonObject g = e.getAsJsonObject();
            // Each genre carries its id and both language names, and its sub-genres are listed
            // under subGenreGroup.
            JsonObject o = named(Data.str(g, "id"), g);
            JsonArray subs = new JsonArray();
            for (JsonElement s : Data.arr(g, "sub"))
                subs.add(named(Data.str(s.getAsJsonObject(), "id"), s.getAsJsonObject()));
            o.add("subGenreGroup", subs);
            genres.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("genre", genres);
        return Data.apiStatus(data);
    }

    /**
     * Both English and Chinese names are written whatever language the request asked for.
     */
    private static JsonObject named(String id, JsonObject src) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("en_name", Data.text(src, "name", "en"));
        o.addProperty("zh_name", Data.text(src, "name", "zh"));
        return o;
    }

    private static JsonArray leagues(Data d, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.arr(d.featured, "leagues")) {
            JsonObject o = new JsonObject();
            // Each league gives its code and its name in the requested language.
            o.addProperty("leagueCode", Data.str(e.getAsJsonObject(), "code"));
            o.addProperty("displaySubGenre", Data.text(e.getAsJsonObject(), "name", lang));
            out.add(o);
        }
        return out;
    }

    private static JsonArray subGenres(Data d, String lang) {
        JsonArray out = new JsonArray();
        // The genre list is flattened to one entry per sub-genre, each repeating its parent
        // genre's id and name.
        for (JsonElement e : Data.arr(d.featured, "genreList"))
            for (JsonElement s : Data.arr(e.getAsJsonObject(), "sub")) {
                JsonObject o = new JsonObject();
                o.addProperty("searchGenre", Data.str(e.getAsJsonObject(), "id"));
                o.addProperty("displayGenre", Data.text(e.getAsJsonObject(), "name", lang));
                o.addProperty("searchSubGenre", Data.str(s.getAsJsonObject(), "id"));
                o.addProperty("displaySubGenre", Data.text(s.getAsJsonObject(), "name", lang));
                out.add(o);
            }
        return out;
    }

    private static JsonArray highlights(Data d, String kind, String lang) {
        JsonArray out = new JsonArray();
        // The kind is the request's last segment, used as the key inside the highlights object.
        // For example, getVODHighlight reads highlights.getVODHighlight.
        for (JsonElement e : Data.arr(Data.obj(d.featured, "highlights"), kind)) {
            JsonObject h = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("message", Data.text(h, "message", lang));
            o.addProperty("imageUrl", Data.text(h, "image", lang));
            o.addProperty("urlLink", Data.text(h, "link", lang));
            // A highlight without an interval gets 3.
            o.addProperty("interval", h.has("interval") ? h.get("interval").getAsInt() : 3);
            out.add(o);
        }
        return out;
    }

    private static JsonArray whatsNew(Data d, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.arr(d.featured, "whatsNew")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("topic", Data.text(w, "topic", lang));
            o.addProperty("content", Data.text(w, "content", lang));
            o.addProperty("poster", Data.text(w, "poster", lang));
            o.addProperty("poster2", Data.text(w, "poster2", lang));
            // An entry without actionType gets 0.
            o.addProperty("actionType", w.has("actionType") ? w.get("actionType").getAsInt() : 0);
            o.addProperty("actionResponse", Data.text(w, "actionResponse", lang));
            out.add(o);
        }
        return out;
    }

    private static JsonObject teamList(Data d, String categoryId) {
        // An unknown list id gives an API error body.
        if (!d.teams.has(categoryId))
            return Data.apiError("No team list " + categoryId);
        JsonArray teams = new JsonArray();
        for (JsonElement e : Data.arr(d.teams, categoryId)) {
            JsonObject t = e.getAsJsonObject();
            JsonArray langs = new JsonArray();
            // Each team gets one name entry per language, with code en_us or zh_tw, and its id is
            // written as an integer.
            for (String l : new String[] { "en", "zh" }) {
                JsonObject name = new JsonObject();
                name.addProperty("code", l.equals("en") ? "en_us" : "zh_tw");
                name.addProperty("full_name", Data.text(t, "name", l));
                langs.add(name);
            }
            JsonObject teamName = new JsonObject();
            teamName.add("lang", langs);
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id").getAsInt());
            o.add("team_name", teamName);
            teams.add(o);
        }
        JsonObject list = new JsonObject();
        list.add("team", teams);
        JsonObject data = new JsonObject();
        data.add("teams", list);
        return Data.apiStatus(data);
    }
}
