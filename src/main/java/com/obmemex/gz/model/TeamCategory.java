/*
 * Plain data holder for a team category: an int id plus Zh and En names, with getters and setters
 * only; unset fields keep Java defaults of 0 and null.
 */
package com.obmemex.gz.model;

public class TeamCategory {

	private int 	teamCategoryId;
	private String  teamCateNameZh;
	private String  teamCateNameEn;
	
	public int getTeamCategoryId() {
		return teamCategoryId;
	}
	public void setTeamCategoryId(int teamCategoryId) {
		this.teamCategoryId = teamCategoryId;
	}
	public String getTeamCateNameZh() {
		return teamCateNameZh;
	}
	public void setTeamCateNameZh(String teamCateNameZh) {
		this.teamCateNameZh = teamCateNameZh;
	}
	public String getTeamCateNameEn() {
		return teamCateNameEn;
	}
	public void setTeamCateNameEn(String teamCateNameEn) {
		this.teamCateNameEn = teamCateNameEn;
	}
	
}
