/*
 * Holds a channel id, genre and sub-genre ids, date text and sub-genre display names in English
 * and Chinese, and a league code, all as plain strings. Every setter stores its argument
 * untouched; the only processing is in getLeagueCode.
 */
package com.obmemex.gz.model;

public class ChannelHeader {

    private String channelId;

    private String genreId;

    private String subgenreId;

    /**
     * Dates are kept as ready text in each language, not as a date type, so no parsing or
     * formatting happens here.
     */
    private String dateEn;

    private String dateZh;

    private String displaySubGenreEn;

    private String displaySubGenreZh;

    private String leagueCode;

    public String getChannelId() {

        return channelId;
    }

    public void setChannelId(String channelId) {

        this.channelId = channelId;
    }

    public String getGenreId() {

        return genreId;
    }

    public void setGenreId(String genreId) {

        this.genreId = genreId;
    }

    public String getSubgenreId() {

        return subgenreId;
    }

    public void setSubgenreId(String subgenreId) {

        this.subgenreId = subgenreId;
    }

    public String getDateEn() {

        return dateEn;
    }

    public void setDateEn(String dateEn) {

        this.dateEn = dateEn;
    }

    public String getDateZh() {

        return dateZh;
    }

    public void setDateZh(String dateZh) {

        this.dateZh = dateZh;
    }

    public String getDisplaySubGenreEn() {

        return displaySubGenreEn;
    }

    public void setDisplaySubGenreEn(String displaySubGenreEn) {

        this.displaySubGenreEn = displaySubGenreEn;
    }

    public String getDisplaySubGenreZh() {

        return displaySubGenreZh;
    }

    public void setDisplaySubGenreZh(String displaySubGenreZh) {

        this.displaySubGenreZh = displaySubGenreZh;
    }

    public String getLeagueCode() {

        // Only a value equal to "NBA" ignoring case is changed. For example, "nba" is rewritten to
        // "NBA" and stored back into the field, so this getter alters state. Any other code,
        // including " nba " with spaces, is returned exactly as set.
        if (leagueCode != null && "NBA".equalsIgnoreCase(leagueCode)) {
            leagueCode = leagueCode.trim().toUpperCase();
        }
        
        return leagueCode;
    }

    public void setLeagueCode(String leagueCode) {

        this.leagueCode = leagueCode;
    }
}
