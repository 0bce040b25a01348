package com.selnelix.jsonstuff;

import com.selnelix.util.Strings;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A JSON parser class used for parsing now TV API. If the errorCode 
 * is 0 and errorMsg is "Success", then an abstract method "parse" 
 * would be called, so that the inherited class could implement the 
 * parse function.  This structure allows the inherited subclass to 
 * only parse data part from a JSON file. 
 */

public abstract class SGJSONParser
{
//---------------------------------------------------- Class Member Variables -------------------------------------------------------
	private InputStream inputStream = null;
	private String inputString = null;
	
	private String errorCode = null;
	private String errorMsg = null;
	
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public SGJSONParser(InputStream xXiStream)
	{
		// Only a stream can be given; inputString is filled by parse().
		this.inputStream = xXiStream;
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	public final boolean parse()
	{
		// Returns true only when status has errorCode "0" and errorMsg "Success" and the subclass
		// parse does not throw JSONException. Otherwise it returns false.
		boolean ret = false;
		JSONObject obj = null;
		
		try 
		{	
			// The stream is read fully once. The text is kept for getConvertedStream even when the
			// JSON then fails to parse.
			String s = Strings.convertISToString(this.inputStream);
			inputString = s;
			
			obj = new JSONObject(s);
			
			JSONObject status = obj.getJSONObject("status");
			
			// getString throws when either key is absent, so such a response returns false here.
			errorCode = status.getString("errorCode");
			errorMsg = status.getString("errorMsg");
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
			return ret;
		} catch(Exception e){
			ret = false;
			e.printStackTrace();
			return ret;
		}
		 
		// parse the error code and error message first
		if(errorCode != null && errorMsg != null && 
				errorCode.length()>0 && errorMsg.length()>0){
			// The comparison is exact and case-sensitive, so "success" counts as a failure.
			if(errorCode.compareTo("0")==0 && errorMsg.compareTo("Success")==0){
				try {
					ret = parse(obj);
					ret = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// failed cases
				ret = false;
			}
		}
			
		return ret;
	}

	public String getErrorCode() 
	{
		return errorCode;
	}

	public String getErrorMsg() 
	{
		return errorMsg;
	}
	
	/**
	 * Null before parse() runs or when reading the stream failed.
	 */
	public String getConvertedStream()
	{
		return inputString;
	}
	
	/**
	 * Receives the whole response object, not only its data part.
	 */
	protected abstract boolean parse(JSONObject userObj) throws JSONException;
}
