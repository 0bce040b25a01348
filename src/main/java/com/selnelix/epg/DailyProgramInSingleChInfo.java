/*
 * Carries one program slot of a channel's daily schedule as plain strings: key, id, English and
 * Chinese names, several time fields, date, recording flags and program ids. No value is parsed or
 * checked, and each getter returns exactly what was stored. getName and setName pick the Chinese
 * or English name from Settings.isEng() when called, so the two name fields can hold different
 * text.
 */
package com.selnelix.epg;

import com.selnelix.base.Settings;

/**
 * Define a single channel daily program information
 *
 *
 */
public class DailyProgramInSingleChInfo {

	/*
	 * Name of the class variables
	 */
	private String key			= null;
	private String id				= null;
	private String name_en		= null;
	private String name_zh			= null;
	private String startTime	= null;
	private String endTime		= null;
	private String duration		= null;
	private String start		= null;
	private String end			= null;
	private String date			= null;
	/**
	 * Neither constructor sets isNpvr, so it stays null until setIsNpvr is called, unlike every
	 * other field, which the no-argument constructor sets to an empty string.
	 */
	private String isNpvr			= null;
	private String recordable		= null;
	private String vimProgramId	= null;
	private String npvrProg	= null;

	/*
	 * Constructor
	 */
	public DailyProgramInSingleChInfo() {
		key			= "";
		id			= "";
		name_en		= "";
		name_zh			= "";
		startTime	= "";
		endTime		= "";
		duration	= "";
		start		= "";
		end			= "";
		date		= "";
		recordable	= "";
		vimProgramId= "";	
		npvrProg = "";
	}
	
	/**
	 * The argument order differs from the field order: d (date) comes fifth, then st and et for
	 * startTime and endTime, sta and en for start and end, and du for duration last among the
	 * times. All are strings, so a swap compiles without error.
	 */
	public DailyProgramInSingleChInfo(String k, String i , String n_en, String n_zh, String d, String st, String et, String sta, String en, String du, String rec, String vid, String npvr) {
		key			= k;
		id			= i;
		name_en		= n_en;
		name_zh			= n_zh;
		startTime	= st;
		endTime		= et;
		duration	= du;
		start		= sta;
		end			= en;
		date		= d;
		recordable  = rec;
		vimProgramId= vid;
		npvrProg	= npvr;
	}
	
	/*
	 * Function definition
	 */
	public DailyProgramInSingleChInfo copy() {  
			
		// The no-argument constructor fills every field except isNpvr, and the lines below then
		// overwrite them all, isNpvr included; a copy therefore keeps a null isNpvr as null.
		DailyProgramInSingleChInfo copyElement = new DailyProgramInSingleChInfo();
		
		copyElement.key			= key;
		copyElement.id			= id;
		copyElement.name_en		= name_en;
		copyElement.name_zh			= name_zh;
		copyElement.startTime	= startTime;
		copyElement.endTime		= endTime;
		copyElement.duration	= duration;
		copyElement.start		= start;
		copyElement.end			= end;
		copyElement.date		= date;
		copyElement.recordable	= recordable;
		copyElement.isNpvr		= isNpvr;
		copyElement.vimProgramId= vimProgramId;	
		copyElement.npvrProg	= npvrProg;

		return copyElement;
	}

	/*
	 * Setters & Getters
	 */
	public String getKey() {
		return key;
	}
	public void setKey(String str) {
		this.key = str;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		
		// Any setting other than English falls through to the Chinese name.
		if (!Settings.isEng()) {
			return getNameZH();
		} else {
			return getNameEN();
		}
	}
	
	public String getNameEN() {
		return name_en;
	}
	public String getNameZH() {
		return name_zh;
	}
	
	public void setName(String name) {
		
		// Only the current language's name is replaced; the other one stays as it was.
		if (!Settings.isEng()) {
			setNameZH(name);
		} else {
			setNameEN(name);
		}
	}
	
	public void setNameEN(String name_en) {
		this.name_en = name_en;
	}
	public void setNameZH(String name_zh) {
		this.name_zh = name_zh;
	}
	
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String str) {
		this.duration = str;
	}
	
	public String getStart() {
		return start;
	}
	public void setStart(String str) {
		this.start = str;
	}
	
	public String getEnd() {
		return end;
	}
	public void setEnd(String str) {
		this.end = str;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String str) {
		this.date = str;
	}
	
	public String getRecordable() {
		return recordable;
	}
	public void setRecordable(String str) {
		this.recordable = str;
	}
	
	public String getIsNpvr() {
		return isNpvr;
	}
	public void setIsNpvr(String str) {
		this.isNpvr = str;
	}
	
	public String getVimProgramId() {
		return vimProgramId;
	}
	public void setVimProgramId(String str) {
		this.vimProgramId = str;
	}
	
	public String getNpvrProg() {
		return npvrProg;
	}
	public void setNpvrProg(String str) {
		npvrProg = str;
	}
}
