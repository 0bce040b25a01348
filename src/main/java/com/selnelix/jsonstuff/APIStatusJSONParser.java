package com.selnelix.jsonstuff;

import com.selnelix.util.Strings;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A JSON parser class used for parsing APIStatus. If the APIStatus 
 * is "Success", then an abstract method "parse" would be called, 
 * so that the inherited class could implement the parse function.  
 * This structure allows the inherited subclass to only parse data 
 * part from a JSON file. 
 */

public abstract class APIStatusJSONParser
{
	private InputStream inputStream = null;
	private String inputString = null;
	
	private String errorCode = null;
	private String errorMsg = null;
	
	// constructor
	public APIStatusJSONParser(InputStream xXiStream)
	{
		this.inputStream = xXiStream;
	}
	
	// constructor
	public APIStatusJSONParser(String xXiString)
	{
		this.inputString = xXiString;
	}
	
	/**
	 * Returns true only when api_status has status_code "0" and message "Success" and the subclass
	 * parse does not throw JSONException. A read or JSON error returns false.
	 */
	public final boolean parse()
	{
		boolean ret = false;
		JSONObject obj = null;
		
		try 
		{	
			// A string given to the constructor takes priority; the stream is read only when the
			// string constructor was not used.
			if (inputString == null)
			{
				String reqResString = Strings.convertISToString(this.inputStream);
				obj = new JSONObject(reqResString);
			}
			else
			{
				obj = new JSONObject(inputString);
			}
			
			JSONObject status = obj.getJSONObject("api_status");
			
			// getString throws when either key is absent, so a response without both fields ends
			// here with false.
			errorCode = status.getString("status_code");
			errorMsg = status.getString("message");
		}
		catch (JSONException e) 
		{
			ret = false;
			e.printStackTrace();
			return ret;
		}
		catch (Exception e) 
		{
			ret = false;
			e.printStackTrace();
			return ret;
		}
		 
		// parse the error code and error message first
		if(errorCode != null && errorMsg != null 
				&& errorCode.length()>0 && errorMsg.length()>0)
		{
			// The comparison is exact and case-sensitive, so "success" counts as a failure.
			if(errorCode.compareTo("0")==0 && errorMsg.compareTo("Success")==0){
				try 
				{
					ret = parse(obj);
					ret = true;
				} 
				catch (JSONException e) 
				{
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
	 * Receives the whole response object, not only its data part.
	 */
	protected abstract boolean parse(JSONObject userObj) throws JSONException;
}
