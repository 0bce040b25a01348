package com.obmemex.gz.utils;

import java.util.Collection;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Joins the items with the separator between them, e.g. concat("/", [a, b]) gives "a/b". A null
     * or empty collection gives "".
     */
    public static String concat(String separator, Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
