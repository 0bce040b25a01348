/*
 * Wraps a map of GenreInfo keyed by string, handing rc and rm to SGJSONResult, and can list the
 * map's values as an ArrayList.
 */
package com.selnelix.epg;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Define a genre List result. 
 *
 *
 */
public class GenreInfoListResult extends SGJSONResult {

	/*
	 * private Class Variables
	 */
	private final LinkedHashMap<String,GenreInfo> genreList;
	
	/*
	 * Constructor
	 */
	public GenreInfoListResult(LinkedHashMap<String,GenreInfo> inGenreList, String rc, String rm) {
		
		super(rc, rm);
		genreList	= inGenreList;
	}
	
	/*
	 * Getters
	 */
	public LinkedHashMap<String,GenreInfo> getGenreList(){
		return genreList;
	}
	
	public ArrayList<GenreInfo> getGenreArrayList(){
		ArrayList<GenreInfo> result = new ArrayList<GenreInfo>();
		
		// Entries come out in insertion order, so the list keeps that order. The list is new on
		// each call, but it holds the same GenreInfo objects as the map, and an empty map gives an
		// empty list.
		Iterator<Map.Entry<String, GenreInfo>> iter = genreList.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String, GenreInfo> e = iter.next();
			result.add(e.getValue());
		}
		return result;
	}
}
