package com.obmemex.gz.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class URLUtils {

    private URLUtils() {
    }

    /**
     * Encodes a value for a query string (UTF-8, a space becomes "+"). Null gives "".
     */
    public static String encodeURL(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
