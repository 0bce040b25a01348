/*
 * Holds one channel search result as plain fields with getters and setters and no logic of its
 * own; the no-argument constructor sets nothing, so each field stays null until its setter is
 * called.
 */
package com.selnelix.accessories.search;

/**
 * One channel found by the channel search.
 */
public class SearchChannelInfo {

    /**
     * Stored exactly as given: no setter here checks, trims or rejects a value, null included.
     */
    private String channelId;
    private String nameChn;
    private String nameEng;
    private String genreKey;

    public SearchChannelInfo() {
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getNameChn() {
        return nameChn;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public String getNameEng() {
        return nameEng;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setGenreKey(String genreKey) {
        this.genreKey = genreKey;
    }
}
