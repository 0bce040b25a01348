/*
 * Carries one search hit as seven text fields, each filled through its setter and left null until
 * then; no setter checks or converts its value.
 */
package com.selnelix.accessories.search;

/**
 * One programme found by the programme name search. start and end are epoch milliseconds as
 * text; startTime is the readable start time.
 */
public class SearchProgramNameInfo {

    private String channelId;
    private String key;
    private String nameEng;
    private String nameChn;
    private String startTime;
    private String start;
    private String end;

    /**
     * Lets callers build the object empty and then fill it field by field through the setters.
     */
    public SearchProgramNameInfo() {
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNameEng() {
        return nameEng;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public String getNameChn() {
        return nameChn;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStart() {
        return start;
    }

    /**
     * Stored as given: nothing checks that the text parses as milliseconds or that it comes before
     * end.
     */
    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
