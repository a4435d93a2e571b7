/*
 * Adds to the base module configuration a list of page configurations built from its "Pages"
 * entry.
 */
package com.caldara.tapwrench.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagesListModuleConfig extends ModuleConfig {

	public ArrayList<ModuleConfig> pages = new ArrayList<ModuleConfig>();
	
	public PagesListModuleConfig(Map<String, Object> configuration) {
		super(configuration);
		// A missing or null "Pages" leaves the list empty; each entry must be a map.
		if (configuration.get("Pages") != null) {
			for(Map<String, Object> pageData : (List<Map<String, Object>>)configuration.get("Pages")) {
				pages.add(new ModuleConfig(pageData));
			}
		}
	}
}
