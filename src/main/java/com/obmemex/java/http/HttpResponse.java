package com.obmemex.java.http;

/**
 * A reply's status code and body text.
 */
public class HttpResponse {

    private final int responseCode;

    private final String content;

    public HttpResponse(int responseCode, String content) {
        this.responseCode = responseCode;
        this.content = content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the body as UTF-8 text (the error body for an error status), or null when there was
     * none
     */
    public String getContent() {
        return content;
    }
}
