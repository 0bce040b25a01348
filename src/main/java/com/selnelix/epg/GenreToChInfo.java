/*
 * Links one genre key to a list of channel id strings, which is filled through addIdToArray or
 * passed in whole.
 */
package com.selnelix.epg;

import java.util.ArrayList;

/**
 * Define an element "From Genre To Channel"
 *
 *
 */
public class GenreToChInfo {

	/*
	 * private Class Variables
	 */
	private String genreKey						= null;
	private ArrayList<String> channelIdArray	= null;
	
	/*
	 * Constructor
	 */
	public GenreToChInfo() {
		// Only genreKey is set; channelIdArray stays null until initializeChannelIdArray runs, and
		// getChannelIdArrayLength, addIdToArray and copy all dereference it.
		genreKey = "";
	}
	
	public GenreToChInfo(String k, ArrayList<String> arr) {
		
		genreKey		= k;
		// The caller's list itself is stored, so later adds through this object also show up in
		// that list.
		channelIdArray	= arr;
	}
	
	/*
	 * Function definition
	 */
	public GenreToChInfo copy() {  
		
		GenreToChInfo copyElement = new GenreToChInfo();
		copyElement.genreKey		= genreKey;
		// The clone is a new list holding the same id strings, so adding to one list does not
		// change the other.
		copyElement.channelIdArray	= (ArrayList<String>)channelIdArray.clone();
		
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
	
	public void initializeChannelIdArray(){
		if (channelIdArray == null) {
			channelIdArray = new ArrayList<String>();
		}
	}
	
	public int getChannelIdArrayLength(){
		return channelIdArray.size();
	}
	
	public void addIdToArray(String str) {
		channelIdArray.add(str);
	}
	
	public ArrayList<String> getChannelIdArray() {
		return this.channelIdArray;
	}
}
