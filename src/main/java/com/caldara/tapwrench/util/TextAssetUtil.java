package com.caldara.tapwrench.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class TextAssetUtil {

	/**
	 * The text of the named asset as UTF-8, or "" when it can't be read.
	 */
	public static String getAssetContent(String name, AssetManager assetManager) {
		try (InputStream in = assetManager.open(name)) {
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			Log.e("TextAssetUtil", "Unable to read asset " + name + ": " + e.getMessage());
			return "";
		}
	}
}
