/*
 * True only for null or zero length, so a string of spaces is not blank.
 */
package com.obmemex.gzmobile.utils;

public class TextUtil {

    public static boolean isBlank(String text){
    	return text == null || text.length() == 0;
    }
}
