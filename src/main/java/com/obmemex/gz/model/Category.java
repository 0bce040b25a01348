/*
 * Holds one genre entry: its id, parent id, display names in English and Chinese, and search
 * genre, search sub-genre and league codes. Setters normalise what they store. Display names are
 * trimmed but keep their case, while the search genre, search sub-genre and league code are
 * trimmed and lower-cased with Locale.ROOT. Ids are stored untouched, and null passes through
 * every setter unchanged. The TAG_ constants are key strings, and TAG_TEMPLATE has no matching
 * field here.
 */
package com.obmemex.gz.model;

import java.util.Locale;

public class Category {
    public static final String TAG_DISPLAYGENRE = "displayGenre";
    public static final String TAG_DISPLAYSUBGENRE = "displaySubGenre";
    public static final String TAG_SEARCHGENRE = "searchGenre";
    public static final String TAG_SEARCHSUBGENRE = "searchSubGenre";
    public static final String TAG_LEAGUECODE = "leagueCode";
    public static final String TAG_TEMPLATE = "template";
    /**
     * genreID and parentGenreID are linked only by value; nothing here checks that a parent id
     * names an existing entry.
     */
    private String genreID;
    private String parentGenreID;
    private String displayGenreEn;
    private String displayGenreZh;
    private String displaySubGenreEn;
    private String displaySubGenreZh;
    private String searchGenre;
    private String searchSubGenre;
    private String leagueCode;

    public String getDisplayGenreEn() {
        return displayGenreEn;
    }

    public void setDisplayGenreEn(String displayGenreEn) {
        // Trimming stores " Sports " as "Sports". A string of only spaces becomes the empty
        // string, not null.
        if(displayGenreEn!=null){
            displayGenreEn=displayGenreEn.trim();
        }
        this.displayGenreEn = displayGenreEn;
    }

    public String getDisplayGenreZh() {
        return displayGenreZh;
    }

    public void setDisplayGenreZh(String displayGenreZh) {
      
        if(displayGenreZh!=null){
            displayGenreZh=displayGenreZh.trim();
        }
        this.displayGenreZh = displayGenreZh;
    }

    public String getDisplaySubGenreEn() {
        return displaySubGenreEn;
    }

    public void setDisplaySubGenreEn(String displaySubGenreEn) {
        if(displaySubGenreEn!=null){
            displaySubGenreEn=displaySubGenreEn.trim();
        }
        this.displaySubGenreEn = displaySubGenreEn;
    }

    public String getDisplaySubGenreZh() {
        return displaySubGenreZh;
    }

    public void setDisplaySubGenreZh(String displaySubGenreZh) {
        if (displaySubGenreZh != null) {
            displaySubGenreZh = displaySubGenreZh.trim();
        }
        this.displaySubGenreZh = displaySubGenreZh;
    }

    public String getSearchGenre() {
        return searchGenre;
    }

    public void setSearchGenre(String searchGenre) {

        if (searchGenre != null) {
            // Example: " Football " is stored as "football". Lower-casing uses Locale.ROOT, so the
            // result does not depend on the device default locale.
            searchGenre = searchGenre.trim().toLowerCase(Locale.ROOT);
        }
        this.searchGenre = searchGenre;
    }

    public String getSearchSubGenre() {
        return searchSubGenre;
    }

    public void setSearchSubGenre(String searchSubGenre) {
        if (searchSubGenre != null) {
            searchSubGenre = searchSubGenre.trim().toLowerCase(Locale.ROOT);
        }
        this.searchSubGenre = searchSubGenre;
    }

    public String getLeagueCode() {
        return leagueCode;
    }

    /**
     * Stored lower-case, so "NBA" is kept as "nba". ChannelHeader.getLeagueCode returns that code
     * upper-case, so the two classes hold the same league in different cases.
     */
    public void setLeagueCode(String leagueCode) {
        if (leagueCode != null) {
            leagueCode = leagueCode.trim().toLowerCase(Locale.ROOT);
        }
        this.leagueCode = leagueCode;
    }

    public String getGenreID() {
        return genreID;
    }

    /**
     * Ids are stored as given, without trimming, so " 12" and "12" stay distinct.
     */
    public void setGenreID(String genreID) {
        this.genreID = genreID;
    }

    public String getParentGenreID() {
        return parentGenreID;
    }

    public void setParentGenreID(String parentGenreID) {
        this.parentGenreID = parentGenreID;
    }
}
