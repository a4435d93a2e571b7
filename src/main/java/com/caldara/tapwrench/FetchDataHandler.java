package com.caldara.tapwrench;

/**
 * Receives the parsed response of a FetchDataTask on the UI thread: a JSONArray, a JSONObject, or
 * null when the fetch failed.
 */
public interface FetchDataHandler {

	public void handleResponse(Object response);

}
