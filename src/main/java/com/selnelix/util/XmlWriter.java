package com.selnelix.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Simple XML writer.
 * <br>
 * Tag must be start with "beginTag" and end with "endTag".<br>
 * For example<br>
 * <code>
 * StringWriter wr = new StringWriter();<br>
 * XmlWriter xml = new XmlWriter(wr);<br>
 * xml.beginTag("rsp").tagAndVal("key","value").tagAndVal("key2","value2").endTag("rsp");<br>
 * wr.toString();<br>
 * </code>
 */

public class  XmlWriter{
	private Writer wr = null;
	public XmlWriter( Writer wr )
	{
		this.wr = wr;
	}
	public XmlWriter beginTag( String tag )
	{
		// IOExceptions are swallowed so chained calls keep going.
		try
		{
			// Tag names and values are written exactly as given, with no escaping of "<" or "&".
			wr.write( "<" );
			wr.write( tag );
			wr.write( ">" );
		}
		catch ( IOException e )
		{
		}
		return this;
	}
	public XmlWriter endTag( String tag )
	{
		try
		{
			wr.write( "</" );
			wr.write( tag );
			wr.write( ">" );
		}
		catch ( IOException e )
		{
		}
		return this;
	}
	public XmlWriter tagAndVal( String tag, String val )
	{
		try
		{
			beginTag( tag );
			wr.write( val );
			endTag( tag );
		}
		catch ( IOException e )
		{
		}
		return this;
	}
}
