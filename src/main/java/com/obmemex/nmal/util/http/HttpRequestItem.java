/*
 * Collects a request's URL, parameters and headers; AsyncHttpGet later reads them all, putting the
 * parameters into the query string and the headers onto the connection.
 */
package com.obmemex.nmal.util.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * URL, parameters and headers of one request. Both lists keep duplicates in the order added.
 */
public class HttpRequestItem {

    private String url;
    /**
     * Both lists start empty rather than null, so readers can call isEmpty or loop over them
     * without a null check.
     */
    private List<NameValuePair> contents = new ArrayList<NameValuePair>();
    private List<NameValuePair> httpHeaderList = new ArrayList<NameValuePair>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The value may be null.
     */
    public void addContent(String name, String value) {
        contents.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns the list itself, so a caller's changes alter this request.
     */
    public List<NameValuePair> getContents() {
        return contents;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaderList.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getHttpHeaderList() {
        return httpHeaderList;
    }

    @Override
    public String toString() {
        // Leaves the headers out, and a URL that was never set prints as "null".
        return url + " " + contents;
    }
}
