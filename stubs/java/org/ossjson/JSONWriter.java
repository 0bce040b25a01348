/*
 * Stand-in for org.ossjson.JSONWriter: json.org's JSONWriter API under this package name, not
 * served by any repository reachable here. It builds the text with org.json.JSONStringer and
 * writes it to the Writer when the outermost object is closed. Every method throws
 * org.json.JSONException, as its callers expect.
 */
package org.ossjson;

import org.json.JSONException;
import org.json.JSONStringer;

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
