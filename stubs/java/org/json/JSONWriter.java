/*
 * Stand-in for json.org's org.json.JSONWriter, which Android's org.json lacks (the json.org
 * library itself would replace Android's JSONObject and the rest). It builds the text with
 * JSONStringer and writes it to the Writer when the outermost object is closed. Every method
 * throws JSONException, as its callers expect.
 */
package org.json;

import java.io.IOException;
import java.io.Writer;

public class JSONWriter {

    private final Writer writer;
    private final JSONStringer stringer = new JSONStringer();
    private int depth;

    public JSONWriter(Writer w) {
        this.writer = w;
    }

    public JSONWriter object() throws JSONException {
        stringer.object();
        depth++;
        return this;
    }

    public JSONWriter endObject() throws JSONException {
        stringer.endObject();
        if (--depth == 0) {
            try {
                writer.write(stringer.toString());
                writer.flush();
            } catch (IOException e) {
                throw new JSONException(e.toString());
            }
        }
        return this;
    }

    public JSONWriter key(String key) throws JSONException {
        stringer.key(key);
        return this;
    }

    public JSONWriter value(Object value) throws JSONException {
        stringer.value(value);
        return this;
    }
}
