package com.caldara.tapwrench.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Images fetched by FetchImageTask, keyed by their full URL. A failed load is stored as null.
 */
public class CacheUtil {
	public static Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
}
