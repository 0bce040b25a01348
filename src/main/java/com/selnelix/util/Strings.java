/*
 * Static helpers for joining strings, reading a stream into text, percent-encoding URL parts,
 * parsing numbers with defaults, escaping JSON text and formatting dates and times through
 * Android's DateFormat. The encoders share toHex for their two hex digits. The time strings use
 * 12-hour patterns and append an am/pm suffix from getAM_PM, which, like the locale code, is
 * chosen by Settings.isEng(). The byte/list pair relies on Integers to turn ints into 4-byte
 * groups and back. No method keeps state between calls.
 */
package com.selnelix.util;

import android.text.format.DateFormat;

import com.selnelix.base.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Strings
{
	private static final String UTF8                   = "UTF-8";
	private static final String TXT_EMPTY              = "";

	/**
	 * Characters that encodeURIcomponentSymbol percent-escapes; any character not listed here
	 * passes through unchanged.
	 */
	private static final String UNSAFE = " %$&+,/:;=?@<>#%";

	public static String arrayToString(String[] array, String delim)
	{
		StringBuffer sb = new StringBuffer();

		if (array == null || array.length == 0)
		{
			return TXT_EMPTY;
		}
		else
		{
			// Every element except the last gets a trailing delimiter, so {"a","b","c"} with ","
			// gives "a,b,c", and a one-element array comes back with no delimiter at all.
			for ( int i = 0, size = array.length - 1; i < size ; i++ )
			{
				sb.append( array[i] + delim );
			}
			sb.append( array[array.length - 1] );
		}

		return sb.toString();
	}

	public static String listToString(ArrayList<String> list, String delim)
	{
		StringBuffer sb = new StringBuffer();

		if (list == null || list.size() == 0)
		{
			return TXT_EMPTY;
		}
		else
		{
			// Same joining as arrayToString, e.g. [x, y] with ";" gives "x;y"; a null list or
			// empty list gives "".
			for ( int i = 0, size = list.size() - 1; i < size ; i++ )
			{
				sb.append( list.get(i) + delim );
			}
			sb.append( list.get(list.size() - 1) );
		}

		return sb.toString();
	}

	/**
	 * Converts input stream to string using standard JVM's internal conversion.
	 */
    public static String convertISToString(InputStream is)
    {
    	BufferedReader bufferedReader = null;

    	try
    	{
    		int bufferSize = 512;
    		StringBuilder buffer = new StringBuilder();
    		char[] readBuffer = new char[bufferSize];
    		int n;

    		// Decodes the bytes as UTF-8 and reads up to 512 characters at a time, appending only
    		// the n characters each read actually filled.
    		bufferedReader = new BufferedReader(new InputStreamReader(is, UTF8), bufferSize);

    		while(true)
    		{
    			try
    			{
    				n = bufferedReader.read(readBuffer);
    			}
    			catch(SocketTimeoutException e)
    			{
    				// A read timeout ends the stream with what has been read so far
    				n = 0;
    			}

    			// read returns -1 at end of stream and a timeout sets 0, so both return the text
    			// gathered so far; any other exception returns null, and the reader goes to
    			// LibUtil.close on every path.
    			if(n > 0)
    			{
    				buffer.append(readBuffer, 0, n);
    			}
    			else
    			{
    				return buffer.toString();
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    	finally
    	{
    		LibUtil.close(bufferedReader);
		}
    }

	/**
	 * Escapes only characters found in UNSAFE, as % and two hex digits of the char code: space
	 * (32) gives 32/16=2 and 32%16=0, so "%20". All other characters, non-ASCII included, stay as
	 * they are; str must not be null.
	 */
	public static String encodeURIcomponentSymbol(String str){
		char[] charArray = str.toCharArray();
	    StringBuilder result = new StringBuilder();

	    for ( char ch : charArray )
	    {
	        if ( isUnsafe( ch ) )
	        {
	            result.append('%');
	            result.append(toHex(ch / 16));
	            result.append(toHex(ch % 16));
	        }
	        else
	        {
	            result.append(ch);
	        }
	    }
	    return result.toString();
	}

	/**
	 * Percent-encodes each UTF-8 byte of str that isSafe rejects, so space becomes "%20" and "é"
	 * becomes "%C3%A9". Returns null only if UTF-8 is reported unsupported.
	 */
	public static String  encodeURIcomponent(String str) {
		byte[] byteArray;
		try
		{
			byteArray = str.getBytes("UTF-8");

		    StringBuilder result = new StringBuilder();

		    for (byte b : byteArray) {
		      if ( isSafe(b) )
		      {
		          result.append((char)b);
		      }
		      else
		      {
		          result.append('%');
		          // The & 15 masks keep each nibble in 0-15 for negative bytes: 0xC3 is -61, -61
		          // >> 4 is -4, and -4 & 15 is 12, giving 'C'.
		          result.append(toHex((b >> 4) & 15));
		          result.append(toHex((b >> 0) & 15));
		      }
		    }

		    return result.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

	    return null;

	}
	private static boolean isSafe(byte ch) {
	    if ( (ch >= '0' && ch <= '9') ||
	         (ch >= 'A' && ch <= 'Z') ||
	         (ch >= 'a' && ch <= 'z') ||
	         (ch == '.' || ch == '-' || ch == '*' || ch == '_'))
	    {
	        return true;
	    }
	    return false;
	}
	private static boolean isUnsafe(char ch) {
	    return UNSAFE.indexOf(ch) >= 0;
	}
	/**
	 * Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F', e.g. 12 gives 'A'+2 = 'C'; a value outside 0-15
	 * yields a character that is not a hex digit.
	 */
	public static char toHex(int ch)
	{
	    return (char)(ch < 10 ? '0' + ch : 'A' + ch - 10);
	}



	/**
	 * Get current date
	 * @return date in given format
	 */
	public static String getCurrentDate( String formatStr )
	{
		return DateFormat.format(formatStr, new Date(System.currentTimeMillis())).toString();
	}

	/**
	 * True only when the whole text parses as an int, so "-3" passes while "1.5", " 3" and values
	 * beyond the int range fail.
	 */
	public static boolean isNumber( String str )
	{
		if ( isNullOrEmpty( str ) )
		{
			return false;
		}
		else
		{
			try
			{
				Integer.parseInt( str );
			}
			catch ( Exception e )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Escape the json string. Backslashes and double quotes are escaped.
	 */
	public static String escJSONString(String text)
	{
		// Characters other than backslash and double quote, newlines and tabs included, are copied
		// as they are; text must not be null.
		StringBuilder escapedText = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			if ( c == '\\' )
			{
				escapedText.append( "\\\\" );
			}
			else if ( c == '\"' )
			{
				escapedText.append("\\\"");
			}
			else
				escapedText.append( c );

		}
		return escapedText.toString();
	}

	/**
	 * Any parse failure, including null, blank or out-of-range text, returns defaultValue; toLong
	 * below works the same way for long.
	 */
	public static int toInt(String value, int defaultValue)
	{
		int result = defaultValue;
		try
		{
			result = Integer.parseInt( value );
		}
		catch(Exception e)
		{
			result = defaultValue;
		}
		return result;
	}

	public static long toLong(String value, long defaultValue)
	{
		long result = defaultValue;
		try
		{
			result = Long.parseLong( value );
		}
		catch(Exception e)
		{
			result = defaultValue;
		}
		return result;
	}

	public static boolean isNullOrEmpty( String str )
	{
		return ( str == null || str.length() <= 0 );
	}

	public static String getStringOrEmpty( String str )
	{
		if(isNullOrEmpty( str ))
		{
			return TXT_EMPTY;
		}
		else return str;

	}

	/**
	 * Get language and nationality parameter
	 */
	public static String getLanguageAndNationality()
	{
		String result;
		if(Settings.isEng())
		{
			result = "en_us";
		}
		else
		{
			result = "zh_tw";
		}
		return result;
	}

	/**
	 * Get date string
	 * @param from Current is 0
	 */
	public static String getDate(int from)
	{
		// The day offset is multiplied in int arithmetic, so it fits only for from between -24 and
		// 24; e.g. 1 adds 86,400,000 ms and formats tomorrow as yyyyMMdd.
		long time = System.currentTimeMillis() + ((from) * 1000 * 3600 * 24);
		return DateFormat.format("yyyyMMdd", new Date(time)).toString();
	}

	/**
	 * Supplies the suffix that the 12-hour hh patterns below need to tell morning from afternoon.
	 */
	private static String getAM_PM(Calendar c)
	{
		if(c.get(Calendar.AM_PM) == Calendar.AM)
		{
			return Settings.isEng() ? "am" : "上午";
		}
		return Settings.isEng() ? "pm" : "下午";
	}

	/**
	 * Get dd/MM - hh:mm string
	 */
	public static String getDateTime(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// E.g. 2:07 PM on 5 March gives "05/03 - 02:07pm" when Settings.isEng() is true.
		String date = DateFormat.format("dd/MM - hh:mm", c).toString();
		return date + getAM_PM(c);
	}

	/**
	 * Get dd/MM string
	 */
	public static String getMonthDay(long time)
	{
		return DateFormat.format("dd/MM", time).toString();
	}

	/**
	 * Epoch milliseconds of the local midnight that getDayStart computes for the same offset.
	 */
	public static long getDayStartInMillis(int from)
	{
		return getDayStart(from).getTimeInMillis();
	}


	/**
	 * Get calendar set to start of the day
	 * @param from offset in days from today
	 */
	public static Calendar getDayStart(int from)
	{
		Calendar c = Calendar.getInstance();
		// Rebuilds today at 00:00:00 in the default time zone; this form of set leaves
		// milliseconds untouched, so the next line clears them.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Then moves by whole 86,400-second days, so -1 gives yesterday's midnight and 0 keeps
		// today's.
		c.add(Calendar.SECOND, 60 * 60 * 24 * from );
		return c;
	}

	/**
	 * Get current hr:mn string
	 */
	public static String getCurrentHourMinute()
	{
		return getHourMinute(System.currentTimeMillis());
	}

	/**
	 * Get hr:mn string
	 * @return hr:mn
	 */
	public static String getHourMinute(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		String date = DateFormat.format("hh:mm", c).toString();
		return date + getAM_PM(c);
	}

	/**
	 * Get time string in dd MMMM yyyy hh:mm
	 */
	public static String getDayMonthYearHourMinute(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Formats time directly; c only supplies the am/pm suffix for the same instant.
		String date = DateFormat.format("dd MMMM yyyy hh:mm", time).toString();
		return date + getAM_PM(c);
	}

	/**
	 * Convert the byte array to int string list.
	 * @param bytes byte array
	 * @return the int string list
	 */
	public static ArrayList<String> convertBytesToIntArray(byte[] bytes)
	{
		if(bytes != null && bytes.length > 0)
		{
			ArrayList<String> list = new ArrayList<String>();
			byte[] buffer = new byte[4];
			// Reads only complete 4-byte groups, so 10 bytes yield 2 values and the last 2 bytes
			// are dropped; null or empty input returns null.
			for(int i = 0; i < (bytes.length / 4); i++)
			{
				buffer[0] = bytes[i * 4];
				buffer[1] = bytes[i * 4 + 1];
				buffer[2] = bytes[i * 4 + 2];
				buffer[3] = bytes[i * 4 + 3];
				list.add(String.valueOf(Integers.byteArrayToInt(buffer)));
			}
			return list;
		}
		return null;

	}

	/**
	 * Convert the int string list to byte array
	 * @param list strings of int
	 * @return byte array of int
	 */
	public static byte[] convertIntArrayToBytes(ArrayList<String> list)
	{
		if(list != null && list.size() > 0)
		{
			// Each entry fills the 4 bytes starting at i*4; an entry that fails to parse, equals
			// -1 or converts to other than 4 bytes leaves its slot as zeros, so the result length
			// is always 4 times the list size.
			byte[] buffer = new byte[list.size() * 4];
			for(int i = 0; i < list.size(); i++)
			{
				int intValue = toInt(list.get(i), -1);
				if(intValue != -1)
				{
					byte[] temp = Integers.intToByteArray(intValue);
					if(temp.length == 4)
					{
						for(int j = 0; j < temp.length; j++)
						{
							buffer[i*4 + j] = temp[j];
						}

					}
				}
			}
			return buffer;
		}
		return null;

	}

	public static String getFullClassName(Class className)
	{
		return className.getName();
	}

	/**
	 * Converts one hex digit of either case to 0-15; any other character returns 0, the same as
	 * '0'.
	 */
	public static int hex2Byte(char hex) {
		if (hex >= '0' && hex <= '9')
			return hex - '0';
		if (hex >= 'a' && hex <= 'f')
			return hex - 'a' + 10;
		if (hex >= 'A' && hex <= 'F')
			return hex - 'A' + 10;
		return 0;
	}
}
