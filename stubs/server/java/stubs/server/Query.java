package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A small Solr-like query language over JSON documents, enough for the queries the app sends:
 * field:value, field:* , field:"", field:(a OR b), field:[a TO b], AND / OR / NOT / -, brackets,
 * *:* and bare words (any text field containing them). Text fields (names, synopses, actors,
 * titles, paths) match on containment, others on equality, both ignoring case; * and ? are wildcards.
 * Also sort ("f asc,g desc"), fl field lists and paging.
 */
class Query {

    private static final Pattern FIELD_SYNTAX = Pattern.compile("(^|[\\s(+-])(\\*|[A-Za-z][A-Za-z0-9]*_[A-Za-z0-9_]*|type|id):");

    /** True when q uses field syntax rather than being plain user text. */
    static boolean isQuery(String q) {
        return q != null && FIELD_SYNTAX.matcher(q).find();
    }

    static Predicate<JsonObject> parse(String q) {
        if (q == null || q.trim().isEmpty())
            return doc -> true;
        Query p = new Query(tokens(q));
        Predicate<JsonObject> node = p.or();
        while (p.pos < p.toks.size()) {
            // A stray ')' is skipped here and parsing goes on, with the rest ANDed to what came
            // before, whereas Solr's standard parser rejects unbalanced brackets with a syntax
            // error.
            p.pos++; // stray ')' and the like
            if (p.pos < p.toks.size())
                node = node.and(p.or());
        }
        return node;
    }

    private final List<String> toks;
    private int pos;

    private Query(List<String> toks) {
        this.toks = toks;
    }

    private String peek() {
        return pos < toks.size() ? toks.get(pos) : null;
    }

    private Predicate<JsonObject> or() {
        Predicate<JsonObject> left = and();
        while ("OR".equals(peek()) || "||".equals(peek())) {
            pos++;
            left = left.or(and());
        }
        return left;
    }

    private Predicate<JsonObject> and() {
        Predicate<JsonObject> left = unary();
        while (peek() != null && !")".equals(peek()) && !"OR".equals(peek()) && !"||".equals(peek())) {
            if ("AND".equals(peek()) || "&&".equals(peek()))
                pos++;
            if (peek() == null || ")".equals(peek()))
                break;
            // Clauses side by side are ANDed here, whereas Solr's standard parser joins them with
            // OR unless q.op sets another default operator.
            left = left.and(unary());
        }
        return left;
    }

    private Predicate<JsonObject> unary() {
        String t = peek();
        if (t == null)
            return doc -> true;
        if (t.equals("-") || t.equals("NOT") || t.equals("!")) {
            pos++;
            return unary().negate();
        }
        if (t.equals("+")) {
            pos++;
            return unary();
        }
        if (t.equals("(")) {
            pos++;
            Predicate<JsonObject> n = or();
            if (")".equals(peek()))
                pos++;
            return n;
        }
        return clause();
    }

    private Predicate<JsonObject> clause() {
        String t = toks.get(pos++);
        int colon = t.startsWith("\"") ? -1 : t.indexOf(':');
        if (colon <= 0) {
            final String word = unquote(t).toLowerCase(Locale.ROOT);
            return doc -> {
                for (String f : doc.keySet())
                    if (text(f) && value(doc.get(f)).toLowerCase(Locale.ROOT).contains(word))
                        return true;
                return false;
            };
        }
        final String field = t.substring(0, colon);
        String val = t.substring(colon + 1);
        if (val.isEmpty() && "(".equals(peek())) {
            pos++;
            List<String> values = new ArrayList<>();
            while (peek() != null && !")".equals(peek())) {
                String v = toks.get(pos++);
                if (!v.equals("OR") && !v.equals("AND"))
                    values.add(v);
            }
            pos++;
            return doc -> {
                for (String v : values)
                    if (match(doc, field, v))
                        return true;
                return false;
            };
        }
        if (val.isEmpty() && ("[".equals(peek()) || "{".equals(peek()))) {
            pos++;
            final String lo = pos < toks.size() ? toks.get(pos++) : "*";
            if ("TO".equals(peek()))
                pos++;
            final String hi = pos < toks.size() ? toks.get(pos++) : "*";
            if ("]".equals(peek()) || "}".equals(peek()))
                pos++;
            // Both bounds are inclusive here whichever bracket was used, unlike Solr, where a
            // curly brace makes that bound exclusive.
            return doc -> inRange(doc.get(field), lo, hi);
        }
        if (val.isEmpty() && peek() != null)
            val = toks.get(pos++);
        final String v = val;
        return doc -> match(doc, field, v);
    }

    // ------------------------------------------------------------ matching

    static boolean text(String field) {
        String f = field.toLowerCase(Locale.ROOT);
        return f.contains("name") || f.contains("synopsis") || f.contains("actor") || f.contains("title") || f.contains("path");
    }

    static String value(JsonElement e) {
        if (e == null || e.isJsonNull())
            return "";
        if (e.isJsonPrimitive())
            return e.getAsString();
        return e.toString();
    }

    static boolean match(JsonObject doc, String field, String pattern) {
        if (field.equals("*"))
            return pattern.equals("*") || doc.toString().toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
        JsonElement e = doc.get(field);
        if (e == null || e.isJsonNull())
            return false;
        if (pattern.equals("*"))
            return true;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray())
                if (matchValue(field, value(x), pattern))
                    return true;
            return false;
        }
        return matchValue(field, value(e), pattern);
    }

    private static boolean matchValue(String field, String v, String pattern) {
        if (pattern.startsWith("\""))
            return v.equalsIgnoreCase(unquote(pattern));
        if (pattern.contains("*") || pattern.contains("?")) {
            String rx = "(?i)" + Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            return v.matches(rx);
        }
        return text(field) ? v.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT)) : v.equalsIgnoreCase(pattern);
    }

    private static boolean inRange(JsonElement e, String lo, String hi) {
        if (e == null || e.isJsonNull())
            return false;
        String v = value(e);
        return (lo.equals("*") || compare(v, lo) >= 0) && (hi.equals("*") || compare(v, hi) <= 0);
    }

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static List<String> tokens(String q) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '"') {
                int end = q.indexOf('"', i + 1);
                if (end < 0)
                    end = q.length() - 1;
                cur.append(q, i, end + 1);
                i = end;
            } else if (Character.isWhitespace(c)) {
                flush(cur, out);
            } else if ("()[]{}".indexOf(c) >= 0) {
                flush(cur, out);
                out.add(String.valueOf(c));
            } else if ((c == '-' || c == '+') && cur.length() == 0 && i + 1 < q.length()
                    && !Character.isWhitespace(q.charAt(i + 1))) {
                out.add(String.valueOf(c));
            } else {
                cur.append(c);
            }
        }
        flush(cur, out);
        return out;
    }

    private static void flush(StringBuilder cur, List<String> out) {
        if (cur.length() > 0)
            out.add(cur.toString());
        cur.setLength(0);
    }

    // ------------------------------------------------------------ results

    /** Comparator for a Solr sort parameter such as "p_date asc,p_leagueCode asc". */
    static Comparator<JsonObject> sort(String spec) {
        Comparator<JsonObject> cmp = (a, b) -> 0;
        if (spec == null)
            return cmp;
        for (String part : spec.split(",")) {
            String[] fs = part.trim().split("\\s+");
            if (fs[0].isEmpty())
                continue;
            final String f = fs[0];
            Comparator<JsonObject> c = (a, b) -> compare(value(a.get(f)), value(b.get(f)));
            cmp = cmp.thenComparing(fs.length > 1 && fs[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        return cmp;
    }

    /** The doc with only the fields of an fl list (all of them for none or "*"). */
    static JsonObject project(JsonObject doc, String fl) {
        // Any "*" in the list returns the whole doc here, while Solr reads a name pattern such as
        // p_* as a glob and returns only the fields it matches.
        if (fl == null || fl.trim().isEmpty() || fl.contains("*"))
            return doc;
        JsonObject out = new JsonObject();
        for (String f : fl.split(",")) {
            JsonElement e = doc.get(f.trim());
            if (e != null)
                out.add(f.trim(), e);
        }
        return out;
    }

    static JsonArray page(List<JsonObject> docs, int start, int rows, String fl) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, start); i < docs.size() && i < start + rows; i++)
            out.add(project(docs.get(i), fl));
        return out;
    }
}
