/*
 * Fetches JSON and images over HTTP. getJSON and postJSON each send one request with a new
 * DefaultHttpClient, read the whole response body as UTF-8 text, and pass it to createResponse.
 * createResponse picks a JSONArray or a JSONObject from the body's first non-blank character.
 * Errors while sending the request, reading the body or parsing it are logged and returned as null
 * rather than thrown, so callers must check for null.
 */
package com.caldara.tapwrench.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
	
	private static final String TAG = "NetworkUtil";
	
	/**
	 * Returns the parsed JSONArray or JSONObject from a GET to url, or null if the request, the
	 * read or the parse throws.
	 */
	public static Object getJSON(String url) {
		InputStreamReader in = null;
		BufferedReader reader = null;
		
		try {
			HttpGet get = new HttpGet(url);
			get.setHeader("Content-Type", "application/json; charset=utf-8");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			in = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
			reader = new BufferedReader(in);
			StringBuilder content = new StringBuilder();
			int i;
			char c;
			// Reads one char at a time until read returns -1; the BufferedReader buffers the
			// stream, so each char does not go back to the connection.
			while((i = reader.read()) != -1) {
				c = (char)i;
				content.append(c);
			}
			
			// Only the first 100 chars reach the log; for example, a 250-char body logs chars 0 to
			// 99 followed by "...".
			Log.d(TAG, "Received response from '" + url + "': " + (content.length() > 100 ? content.substring(0, 100) + "..." : content.toString()));
			
			// An empty body makes createResponse throw, which is caught below and gives null.
			return NetworkUtil.createResponse(content.toString());
		} catch (Exception e) {
			Log.e(TAG, "An exception occurred while attempting to connect to '" + url + "': " + e.getMessage());
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		
		return null;
	}
	
/**
 * Follows the same flow as getJSON, but POSTs json encoded as UTF-8 bytes. When the response has
 * no entity, it logs the status code and returns null early.
 */
public static Object postJSON(String json, String url) {
		
		BufferedReader reader = null;
		InputStreamReader in = null;
		
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json; charset=utf-8");
			post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
			
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getEntity() == null) {
				Log.d(TAG, "Posted '" + (json.length() > 100 ? json.substring(0, 100) + "..." : json) + "' to '" + url + "'; no response received, status code: " + response.getStatusLine().getStatusCode());
				return null;
			}
			in = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
			reader = new BufferedReader(in);
			StringBuilder content = new StringBuilder();
			int i;
			char c;
			while((i = reader.read()) != -1) {
				c = (char)i;
				content.append(c);
			}

			Log.d(TAG, "Posted '" + (json.length() > 100 ? json.substring(0, 100) + "..." : json) + "' to '" + url + "'; received response: " + (content.length() > 100 ? content.substring(0, 100) + "..." : content.toString()));
			
			return NetworkUtil.createResponse(content.toString());
		} catch (Exception e) {
			Log.e(TAG, "An exception occurred while attempting to postJSON to '" + url + "' with data '" + (json.length() > 100 ? json.substring(0, 100) + "..." : json) + "': " + e.getMessage());
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		
		return null;
	}
	
	/**
	 * Chooses the type by the first non-whitespace char: '[' gives a JSONArray, and anything else
	 * is parsed as a JSONObject, so a body such as OK throws JSONException. After trimming, json
	 * must not be empty, or charAt(0) throws StringIndexOutOfBoundsException.
	 */
	private static Object createResponse(String json) throws JSONException {
		if (json.trim().charAt(0) == '[') {
			return new JSONArray(json);
		} else {
			return new JSONObject(json);
		}
	}
	
	/**
	 * Loads an image through URL.getContent, whose result must be an InputStream. Returns null on
	 * any failure, including data that BitmapFactory cannot decode: decodeStream then returns null
	 * and setDensity throws.
	 */
	public static Drawable getImage(String url) {
		InputStream in = null;
		Drawable image = null;
		try {
			in = (InputStream)(new URL(url)).getContent();
			Bitmap bit = BitmapFactory.decodeStream(in);
			// DENSITY_NONE marks the bitmap's density as unknown, so it is not scaled for the
			// screen density when drawn.
			bit.setDensity(Bitmap.DENSITY_NONE);
			
			image = new BitmapDrawable(bit);
		} catch (Exception e) {
			Log.d(TAG, "Unable to fetch image (" + url + "): " + e.getMessage());
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		
		return image;
	}
}
