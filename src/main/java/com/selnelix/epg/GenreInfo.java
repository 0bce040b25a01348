/*
 * Describes one genre: a key, English and Chinese names, an id and an index. The index is held as
 * a string and is never parsed here. getName and setName choose the Chinese or English field from
 * Settings.isEng() at call time. copy() returns a separate object holding the same five values.
 */
package com.selnelix.epg;

import com.selnelix.base.Settings;

/**
 * Define a single genre information class
 *
 *
 */
public class GenreInfo {

	/*
	 * Name of the class variables
	 */
	private String genreKey		= null;
	private String name_en			= null;
	private String name_zh			= null;
	private String id				= null;
	private String genreIdx         = null;
	
	/*
	 * Constructor
	 */
	public GenreInfo() {
		// Every field starts as an empty string, so the getters never return null unless a setter
		// stores null.
		genreKey		= "";
		name_en			= "";
		name_zh			= "";
		id				= "";
		genreIdx        = "";
	}
	
	/**
	 * Argument order is key, English name, Chinese name, id, index; id comes after the names, not
	 * first.
	 */
	public GenreInfo(String k, String n_en, String n_zh, String i, String g) {
		genreKey		= k;
		name_en			= n_en;
		name_zh			= n_zh;
		id		 		= i;
		genreIdx        = g;
	}
	
	/*
	 * Function definition
	 */
	public GenreInfo copy() {  
		
		GenreInfo copyElement = new GenreInfo();
		copyElement.genreKey		= genreKey;
		copyElement.name_en			= name_en;
		copyElement.name_zh			= name_zh;
		copyElement.id				= id;
		copyElement.genreIdx        = genreIdx;
		
		return copyElement;
	}
	
	/*
	 * Setters & Getters
	 */
	public String getGenreKey() {
		return genreKey;
	}
	
	public void setGenreKey(String str) {
		this.genreKey = str;
	}
	
	public String getName() {

		// Any setting other than English reads the Chinese name.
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
	
	public String getId() {
		return id;
	}
	
	public void setId(String i) {
		this.id = i;
	}
	
	public String getGenreIdx() {
		return genreIdx;
	}
	
	public void setGenreIdx(String genreIdx){
		this.genreIdx = genreIdx;
	}
}
