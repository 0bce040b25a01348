package com.obmemex.gz.model;

/**
 * Result of RecordInfo.submitRecordOrder: the response code the server returned, or null when the
 * submit failed before a reply was parsed.
 */
public class SubmitRecordInfo {

    private String responseCode;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
