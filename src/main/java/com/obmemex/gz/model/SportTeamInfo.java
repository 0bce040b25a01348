/*
 * Plain data holder for one sports team: an int teamId, En and Zh names, an int enabled value and
 * a favourite flag, with no logic of its own. SportTeamComparator orders these by sportTeamNameEn,
 * then teamId.
 */
package com.obmemex.gz.model;

public class SportTeamInfo {

    private String sportTeamNameEn;
    private int teamId;
    /**
     * Kept as an int rather than a boolean; nothing here limits it to particular values.
     */
    private int enabled;
    private String sportTeamNameZh;
    /**
     * Defaults to false until setFavourite is called.
     */
    private boolean isFavourite;

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getSportTeamNameZh() {
        return sportTeamNameZh;
    }

    public void setSportTeamNameZh(String sportTeamNameZh) {
        this.sportTeamNameZh = sportTeamNameZh;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getSportTeamNameEn() {
        return sportTeamNameEn;
    }

    public void setSportTeamNameEn(String sportTeamNameEn) {
        this.sportTeamNameEn = sportTeamNameEn;
    }

}
