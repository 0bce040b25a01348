/*
 * Groups a list of single-channel daily programs under one id. The list starts null, so
 * initializeDailyProgramInChArray must run before getDailyProgramInChArrayLength,
 * addDailyProgramInSingleChInfoToArray or copy, which all dereference it. Calling the initializer
 * again keeps the existing entries.
 */
package com.selnelix.epg;

import java.util.ArrayList;

/**
 * Define multiple channels daily program information
 *
 *
 */
public class DailyProgramInMultiChsInfo {
	
	/*
	 * private Class Variables
	 */
	private String id										= null;
	private ArrayList<DailyProgramInSingleChInfo> dailyProgramInChArray = null;
	
	/*
	 * Constructor
	 */
	public DailyProgramInMultiChsInfo() {
		
	}
	
	/*
	 * Function definition
	 */
	public DailyProgramInMultiChsInfo copy() {  
		
		DailyProgramInMultiChsInfo copyElement = new DailyProgramInMultiChsInfo();
		copyElement.id										= id;
		// clone() makes a new list holding the same DailyProgramInSingleChInfo objects, so editing
		// an element through the copy also changes the original's element.
		copyElement.dailyProgramInChArray	= (ArrayList<DailyProgramInSingleChInfo>)dailyProgramInChArray.clone();		
		
		return copyElement;
	}
	
	/*
	 * Getters & Setters
	 */
	public String getId() {
		return this.id;
	}
	public void setId(String s) {
		id = s;
	}
	
	public void initializeDailyProgramInChArray(){
		if (dailyProgramInChArray == null) {
			dailyProgramInChArray = new ArrayList<DailyProgramInSingleChInfo>();
		}
	}
	
	public int getDailyProgramInChArrayLength(){
		return dailyProgramInChArray.size();
	}
	
	public void addDailyProgramInSingleChInfoToArray(DailyProgramInSingleChInfo e) {
		dailyProgramInChArray.add(e);
	}
	
	public ArrayList<DailyProgramInSingleChInfo> getDailyProgramInChArray() {
		return this.dailyProgramInChArray;
	}
}
