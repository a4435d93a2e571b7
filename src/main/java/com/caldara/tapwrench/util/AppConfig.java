/*
 * Loads Config.plist (or another asset name) from the app's assets once, turns the plist tree into
 * plain Java maps, lists and values, and caches the result in a static map. The accessors then
 * read fixed keys from that cache. Most of them throw NullPointerException if load has not run
 * yet, while getBarColor falls back to black. The loaders recurse: dictionaries become maps,
 * arrays become lists, and any other node becomes its getValue().
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.Log;

import com.caldara.tapwrench.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.plist.NSArray;
import net.sf.plist.NSDictionary;
import net.sf.plist.NSObject;
import net.sf.plist.io.domxml.DOMXMLParser;

public class AppConfig {
	private static final String CONFIGURATION_PROPERTY_LIST = "Config.plist";
	/**
	 * Shared static cache. After the first load call it is never null, even when loading fails.
	 */
	protected static Map<String,Object> configuration;
	
	public static Map<String,Object> load(Context context){
		return loadConfig(context, CONFIGURATION_PROPERTY_LIST);
	}

    public static Map<String, Object> load(Context context, String configName) {
        return loadConfig(context, configName);
    }
	
	private static Map<String,Object> loadConfig(Context context, String configFile){
		// Once anything is cached, later calls return it and ignore configFile. Loading a second
		// asset name after the first load therefore returns the first configuration.
		if (configuration != null){
			return configuration;
		} else {
			// Assigned before parsing, so a missing asset or a bad plist leaves an empty map
			// cached, and later loads return that empty map.
			configuration = new HashMap<String,Object>();
		}
		
		DOMXMLParser parser = null;
		try {
			parser = new DOMXMLParser(context.getAssets().open(configFile));
		} catch (Exception e) {
			Log.d("DOMXMLParser", e.getMessage());
		}
		if (parser == null){
			return configuration;
		}
		
		NSDictionary dict = null;
		try {
			dict = (NSDictionary) parser.parse();
		} catch (Exception e) {
			Log.d("PLIST", e.getMessage());
		}
		if (dict == null){
			return configuration;
		}
		
		// Replaces the placeholder map with the translated tree only after a dictionary root has
		// been parsed.
		configuration = translateDictionaryConfigurationProperty(dict);
		return configuration;
	}

	private static Map<String, Object> translateDictionaryConfigurationProperty(NSDictionary data) {
		Map<String, Object> translatedProperty = new HashMap<String, Object>();
		for (java.util.Map.Entry<String, NSObject> property : data.entrySet()) {
			translatedProperty.put(property.getKey(), translateConfigurationProperty(property.getValue()));
		}
		return translatedProperty;
	}
	
	private static List<Object> translateArrayConfigurationProperty(NSArray data) {
		List<Object> translatedProperty = new ArrayList<Object>();
		for (NSObject property : data.getValue()) {
			translatedProperty.add(translateConfigurationProperty(property));
		}
		return translatedProperty;
	}
	
	private static Object translateConfigurationProperty(NSObject data) {
		// This test passes when the node's runtime class is NSDictionary itself or a supertype of
		// it. The array branch uses the same rule for NSArray, and every other node is unwrapped
		// with getValue().
		if (data.getClass().isAssignableFrom(NSDictionary.class)) {
			return translateDictionaryConfigurationProperty((NSDictionary) data);
		} else if (data.getClass().isAssignableFrom(NSArray.class)) {
			return translateArrayConfigurationProperty((NSArray) data);
		} else {
			return data.getValue();
		}
	}


	public static String getAPIKey(){
		if (configuration == null) {throw new NullPointerException();}
		// Expects a nested dictionary under "API" that holds a string "Key". getAPIBase reads
		// "Base" from the same map.
		return (String)((Map)configuration.get("API")).get("Key");
	}
	
	public static String getAPIBase(){
		if (configuration == null) {throw new NullPointerException();}
		return (String)((Map)configuration.get("API")).get("Base");
	}
	
	public static Long getSiteID(){
		if (configuration == null) {throw new NullPointerException();}
		// The cast assumes the plist stored Site/ID as an integer value that getValue returns as a
		// Long.
		return (Long)((Map)configuration.get("Site")).get("ID");
	}
	
	public static String getSiteURL(){
		if (configuration == null) {throw new NullPointerException();}
		return (String)((Map)configuration.get("Site")).get("URL");
		
	}
	
	public static boolean isDebuggable(Context context){
		// Tests the FLAG_DEBUGGABLE bit in the application flags, so only a debuggable build
		// returns true.
		return ( 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static int getBarColor(){
		if (configuration == null) {return Color.BLACK;}
        // BarColor is stored without the hash, so "1A2B3C" becomes "#1A2B3C". A missing key gives
        // "#null", which parseColor rejects, and the colour stays black.
        String hex = String.format("#%s", (String)configuration.get("BarColor"));
        int color = Color.BLACK;
        try {
            color = Color.parseColor(hex);
        } catch (Exception e){}

        return color;
	}
	
	public static String getMapKey(){
		if (configuration == null) {throw new NullPointerException();}
		return (String)configuration.get("MapKey");
	}
	
	public static String getMapKey(Context ctx){
		if (configuration == null) {throw new NullPointerException();}
		// Debuggable builds read MapKeyDebug and other builds read MapKey.
		String key = isDebuggable(ctx) ? "MapKeyDebug" : "MapKey";
		return (String)configuration.get(key);
	}
	
	public static Position getMapCenterPoint(){
		if (configuration == null) {throw new NullPointerException();}
		Map map = ((Map)configuration.get("Map"));
        // Latitude and Longitude under "Map" must be real numbers, because they are cast to
        // Double.
        Double lat = (Double)map.get("Latitude");
        Double lng = (Double)map.get("Longitude");
		return new Position(lat,lng);
	}
}
