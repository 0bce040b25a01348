package com.selnelix.util;

/**
 * Builds a URL from a base URL and query parameters, which are appended in the order they are added.
 * Example:
 * <br><code>
 * URLGenerator urlGen = new URLGenerator(URLConstants.API_???);<br>
 *        urlGen.add("param0", "0").add("param1", "1").add("param2", "2").toString();
 * </code><br>
 */
public class URLGenerator
{
	/**
	 * Base URL without any parameters
	 */
	private String url;

	/**
	 * For building the query parameters if any which is added by {@link URLGenerator#add(String, String)}
	 */
	private StringBuilder sb;

	/**
	 * Cache the final URL built as toString() may be called several times,
	 * since the base URL is inserted into the StringBuilder only once.
	 */
	private String finalUrl;

	/**
	 * @param url base URL
	 */
	public URLGenerator(String url)
	{
		this.sb = new StringBuilder(128);
		this.url = url;
	}

	/**
	 * Add query parameter  where paramName and paramValue will be encoded by {@link Strings#encodeURIcomponent(String)}<br>
	 * Always call {@link URLGenerator#toString()} to get the final URL
	 * @param paramName
	 * @param paramValue
	 * @return this instance of URLGenerator
	 */
	public URLGenerator add(String paramName, String paramValue)
	{
		// "&" goes only between parameters, never before the first one.
		if(sb.length()!=0) sb.append("&");
		sb.append(Strings.encodeURIcomponent(paramName));
		sb.append("=");
		sb.append(Strings.encodeURIcomponent(paramValue));

		return this;
	}

	/**
	 * @return the URL to call the API
	 */
	@Override
	public String toString()
	{
		// Built once and cached. Parameters added after the first call are not in the returned
		// URL. "?" is added only if there are parameters.
		if(finalUrl==null){
			if(sb.length()==0)
			{
				sb.insert(0, url);
			}
			else
			{
				sb.insert(0, url + "?");
			}
			finalUrl = sb.toString();
		}
		return finalUrl;
	}
}
