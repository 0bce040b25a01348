package com.selnelix.epg;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.LinkedHashMap;

/**
 * Define Genre To Channel Info List Result
 *
 *
 */
public class GenreToChInfoListResult extends SGJSONResult {

	/*
	 * private Class Variables
	 */
	private final LinkedHashMap<String,GenreToChInfo> genreToChList;
	
	/*
	 * Constructor
	 */
	public GenreToChInfoListResult(LinkedHashMap<String,GenreToChInfo> inGenreToChList, String rc, String rm) {
		
		super(rc, rm);
		// Keeps the caller's map itself, not a copy. Genres iterate in insertion order.
		genreToChList	= inGenreToChList;
	}
	
	/*
	 * Getters
	 */
	public LinkedHashMap<String,GenreToChInfo> getGenreToChList(){
		return genreToChList;
	}
}
