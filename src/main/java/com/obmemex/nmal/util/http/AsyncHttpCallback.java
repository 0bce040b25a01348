package com.obmemex.nmal.util.http;

/**
 * <p>A callback listener that handles the result of async http request. </p>
 */
public interface AsyncHttpCallback {

	/**
	 * Receives the exception that ended the request.
	 */
	void onFailure(Exception e);
	
	/**
	 * The whole response is delivered as a single string.
	 */
	void onSuccess(String resultString);
}
