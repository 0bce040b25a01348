/*
 * Plain holder for one record order: all twelve fields are Strings that stay null until set, and
 * each setter stores its argument as given, with no parsing, trimming or checks, so any caller
 * that needs a number or a date must convert the text itself.
 */
package com.obmemex.gz.model;

/**
 * One cloud-recording order as getRecordOrder returns it. progStartDate and progEndDate hold epoch
 * milliseconds as text. epgProgId and npvrProgramId are both kept.
 */
public class DisplayRecordContent {

    private String channelId;

    private String progChiName;

    private String progEngName;

    /**
     * To compare or format these times, parse the text first, as in new
     * Date(Long.parseLong(text)); null or non-digit text makes parseLong throw
     * NumberFormatException, so callers must guard against it.
     */
    private String progStartDate;

    private String progEndDate;

    /**
     * status and progStatus are two independent fields, and setting one never changes the other.
     */
    private String status;

    /**
     * Stored exactly as received; this class fixes no format for effectiveDate or expirationDate.
     */
    private String effectiveDate;

    private String expirationDate;

    private String channelKey;

    private String progStatus;

    /**
     * Either id may be null while the other is set, because each has its own setter and nothing
     * here fills one from the other.
     */
    private String epgProgId;

    private String npvrProgramId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getProgChiName() {
        return progChiName;
    }

    public void setProgChiName(String progChiName) {
        this.progChiName = progChiName;
    }

    public String getProgEngName() {
        return progEngName;
    }

    public void setProgEngName(String progEngName) {
        this.progEngName = progEngName;
    }

    public String getProgStartDate() {
        return progStartDate;
    }

    public void setProgStartDate(String progStartDate) {
        this.progStartDate = progStartDate;
    }

    public String getProgEndDate() {
        return progEndDate;
    }

    public void setProgEndDate(String progEndDate) {
        this.progEndDate = progEndDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getProgStatus() {
        return progStatus;
    }

    public void setProgStatus(String progStatus) {
        this.progStatus = progStatus;
    }

    public String getEpgProgId() {
        return epgProgId;
    }

    public void setEpgProgId(String epgProgId) {
        this.epgProgId = epgProgId;
    }

    public String getNpvrProgramId() {
        return npvrProgramId;
    }

    public void setNpvrProgramId(String npvrProgramId) {
        this.npvrProgramId = npvrProgramId;
    }
}
