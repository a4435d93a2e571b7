/*
 * Builds Position values from JSON in two ways. parsePosition reads stored coordinates, and
 * getPositionForLocation geocodes a free-text address through the Google geocoding web service.
 * Geocoding uses NetworkUtil.getJSON and keeps found positions in a static map keyed by the exact
 * address string, so a repeated lookup skips the network. Failed lookups are not stored and are
 * requested again on each call.
 */
package com.caldara.tapwrench.util;

import com.caldara.tapwrench.models.Position;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionUtil {
	
	/**
	 * Created lazily on the first lookup; it holds only successful results.
	 */
	private static Map<String, Position> cachedPositions;
	
	public static Position parsePosition(JSONObject data) throws JSONException {
		return parsePosition(data, "CenterPointX", "CenterPointY", "CenterPointLat", "CenterPointLong");
	}
	
	/**
	 * Any key that is absent or cannot be parsed becomes 0 instead of failing. For example,
	 * {"CenterPointX":5} with the default keys gives x=5, y=0, latitude=0, longitude=0.
	 */
	public static Position parsePosition(JSONObject data, String xKey, String yKey, String latKey, String longKey) throws JSONException {
		Integer x = null;
		Integer y = null;
		Float latitude = null;
		Float longitude = null;
		
		// This is the check for the x & y keys
		try {
			// x keeps its value when only yKey is missing, because it is assigned before
			// getInt(yKey) throws.
			x = data.getInt(xKey);
			y = data.getInt(yKey);
		} catch (JSONException e) { }
		
		try {
			latitude = (float)data.getDouble(latKey);
			longitude = (float)data.getDouble(longKey);
		} catch (Exception e) {
			// The fallback reads both values as strings and parses them; if this also fails, a
			// latitude already set by the first attempt is kept.
			try {
				String latStr = data.getString(latKey);
				String longStr = data.getString(longKey);
				if (latStr != null && longStr != null) {
					latitude = Float.parseFloat(latStr);
					longitude = Float.parseFloat(longStr);
				}
			} catch (Exception e2) { }
		}
		
		Position finalPosition = new Position();
		finalPosition.setX(x == null ? 0 : x.intValue());
		finalPosition.setY(y == null ? 0 : y.intValue());
		finalPosition.setLatitude(latitude == null ? 0 : latitude.floatValue());
		finalPosition.setLongitude(longitude == null ? 0 : longitude.floatValue());
		return finalPosition;
	}
	
	/**
	 * Returns null when the address is null, the request fails, or the status is missing or not
	 * OK. It also returns null when no result is both in the US and in one of limitStates.
	 * limitStates must be non-null once a state component is reached.
	 */
	public static Position getPositionForLocation(String address, List<String> limitStates) throws JSONException {
		if (cachedPositions == null) {
			cachedPositions = new HashMap<String, Position>();
		} else if (cachedPositions.containsKey(address)) {
			return cachedPositions.get(address);
		}
		
		Position data = null;
		if (address != null) {
			
			JSONObject result = (JSONObject)NetworkUtil.getJSON(String.format("http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false&region=us", URLEncoder.encode(address)));
			
			if (result == null) {
				return data;
			}
			
			if (result.has("status") && !result.isNull("status")) {
				if (!result.getString("status").equals("OK")) {
					return data;
				}
			} else {
				return data;
			}
			
			JSONArray results = result.getJSONArray("results");
			// When several results qualify, each one overwrites data, so the last qualifying
			// result is returned.
			for(int i = 0; i < results.length(); i++) {
				JSONObject res = results.getJSONObject(i);
				JSONArray components = res.getJSONArray("address_components");
				boolean isUS = false;
				boolean stateApproved = false;
				for(int j = 0; j < components.length(); j++) {
					JSONObject comp = components.getJSONObject(j);
					boolean isCountry = false;
					boolean isState = false;
					// Stops scanning this result's components once both flags are set.
					if (isUS & stateApproved) {
						break;
					}
					JSONArray comptypes = comp.getJSONArray("types");
					for(int k = 0; k < comptypes.length(); k++) {
						String t = comptypes.getString(k);
						if (t.equals("country")) {
							isCountry = true;
						} else if (t.equals("administrative_area_level_1")) {
							isState = true;
						}
					}
					
					if (isCountry && comp.getString("short_name").equals("US")) {
						isUS = true;
						continue;
					} else if (isState) {
						// check if the state is one of the accepted ones
						for(String state : limitStates) {
							// A state passes only if its short_name exactly equals an entry in
							// limitStates.
							if (comp.getString("short_name").equals(state)) {
								stateApproved = true;
								break;
							}
						}
					}
				}
				
				if (isUS && stateApproved) {
					// parse out geometry
					JSONObject geometry = res.getJSONObject("geometry").getJSONObject("location");
					double latitude = geometry.getDouble("lat");
					double longitude = geometry.getDouble("lng");
					
					data = new Position(latitude, longitude);
				}
			}
			
			if (data != null) {
				cachedPositions.put(address, data);
			}
		}
		return data;
	}
}
