/*
 * Holds a program's synopsis and name in English and Chinese together with key, start and end
 * strings. getSynopsis, getProgramName and their setters pick the Chinese or English field from
 * Settings.isEng() at the moment of the call. The per-language getters and setters bypass that
 * choice. copy() returns a separate object with all seven values.
 */
package com.selnelix.epg;

import com.selnelix.base.Settings;

/**
 * Define Programs's Synopsis Class
 *
 *
 */
public class SynopsisInfo {

	/*
	 * private Class Variables
	 */
	private String key		      = null;
	private String start		      = null;
	private String end		      = null;
	private String synopsis_en    = null;
	private String synopsis_zh        = null;
	private String progName_en    = null;
	private String progName_zh        = null;
	

	/*
	 * Constructor
	 */
	public SynopsisInfo() {
		// All seven fields start empty rather than null.
		key			= "";
		start		= "";
		end			= "";
		synopsis_en	= "";
		synopsis_zh		= "";
		progName_en     = "";
		progName_zh         = "";
	}
	
	/**
	 * st and et fill start and end; the synopses come before the program names in the argument
	 * list.
	 */
	public SynopsisInfo(String key, String st, String et, String sy_en, String sy_zh, String pr_en, String pr_zh) {
		this.key		  = key;
		this.start		  = st;
		this.end		  = et;
		this.synopsis_en  = sy_en;
		this.synopsis_zh  = sy_zh;
		this.progName_en  = pr_en;
		this.progName_zh  = pr_zh;
	}
	
	/*
	 * Function definition
	 */
	public SynopsisInfo copy() {  
		
		// Every field is copied, so the copy matches the original until either object is changed.
		SynopsisInfo copyElement = new SynopsisInfo();
		copyElement.key			= key;
		copyElement.start		= start;
		copyElement.end			= end;
		copyElement.synopsis_en	= synopsis_en;
		copyElement.synopsis_zh		= synopsis_zh;
		copyElement.progName_en     = progName_en;
		copyElement.progName_zh      = progName_zh;
				
		return copyElement;
	}
	
	/*
	 * Getters & Setters
	 */
	public String getKey() {
		return key;
	}
	public void setKey(String s) {
		key = s;
	}
	
	public String getStart() {
		return start;
	}
	public void setStart(String s) {
		start = s;
	}
	
	public String getEnd() {
		return end;
	}
	public void setEnd(String s) {
		end = s;
	}
	
	public String getSynopsis() {
		
		// Any setting other than English returns the Chinese synopsis.
		if (!Settings.isEng()) {
			return getSynopsisZH();
		} else {
			return getSynopsisEN();
		}
	}
	
	public String getSynopsisEN() {
		return this.synopsis_en;
	}
	public String getSynopsisZH() {
		return this.synopsis_zh;
	}
	
	public String getProgramName() {
		
		if (! Settings.isEng()) {
			return getProgramNameZH();
		} else {
			return getProgramNameEN();
		}
	}
	
	public String getProgramNameEN() {
		return this.progName_en;
	}
	public String getProgramNameZH() {
		return this.progName_zh;
	}

	
	public void setSynopsis(String synopsis) {
		
		// Only the current language's synopsis is replaced; the other language keeps its old text.
		if (!Settings.isEng()) {
			setSynopsisZH(synopsis);
		} else {
			setSynopsisEN(synopsis);
		}
	}
	
	public void setSynopsisEN(String synopsis_en) {
		this.synopsis_en = synopsis_en;
	}
	
	public void setSynopsisZH(String synopsis_zh) {
		this.synopsis_zh = synopsis_zh;
	}
	
	public void setProgramName(String name) {
		
		// As with setSynopsis, only the current language's name is written.
		if (!Settings.isEng()) {
			setProgramNameZH(name);
		} else {
			setProgramNameEN(name);
		}
	}
	
	public void setProgramNameEN(String progName_en) {
		this.progName_en = progName_en;
	}
	
	public void setProgramNameZH(String progName_zh) {
		this.progName_zh = progName_zh;
	}
	
	
}
