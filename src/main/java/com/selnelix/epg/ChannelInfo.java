/*
 * Holds one channel's id, English name, Chinese name and locked and favorite flags; copy() returns
 * a new object holding the same values. getName and setName choose the Chinese or English field
 * from Settings.isEng() at the moment of the call, so a name stored under one language setting is
 * read back only while that setting is unchanged.
 */
package com.selnelix.epg;

import com.selnelix.base.Settings;

/**
 * Define a single channel information class
 *
 *
 */
public class ChannelInfo {
	/*
	 * Name of the class variables
	 */
	private String id       = null;
	private String name_en  = null;
	private String name_zh  = null;
	private boolean locked = false;
	private boolean favorite = false;
	
	/*
	 * Constructor
	 */
	public ChannelInfo() {
		// Every string starts empty rather than null; copy() relies on this constructor and then
		// overwrites each field.
		id			= "";
		name_en		= "";
		name_zh		= "";
		locked 		= false;
		favorite	= false;
	}
	
	/**
	 * Only the id and the two names come from the arguments; both flags still start false.
	 */
	public ChannelInfo(String i, String n_en, String n_zh) {
		id		= i;
		name_en = n_en;
		name_zh = n_zh;
		locked	= false;
		favorite= false;
	}
	
	/*
	 * Function definition
	 */
	public ChannelInfo copy() {  
		
		ChannelInfo copyElement = new ChannelInfo();
		copyElement.id			= id;
		copyElement.name_en		= name_en;
		copyElement.name_zh		= name_zh;
		copyElement.locked		= locked;
		copyElement.favorite	= favorite;
		
		return copyElement;
	}

	/**
	 * Setters & Getters
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		
		if (!Settings.isEng()) {
			return getNameZH();
		}else {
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
		
		// Only the field for the current language is written; the other name keeps its old value.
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
	
	public boolean getLocked(){
		
		return this.locked;
		
	}
	public void setLocked(boolean f){
		
		this.locked = f;
		
	}

	public boolean getFavorite(){
		
		return this.favorite;
		
	}
	public void setFavorite(boolean f){
		
		this.favorite = f;
		
	}
}
