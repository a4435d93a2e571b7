/*
 * Reads an About module's settings and also builds a ModuleConfig for each map in its optional
 * Links list, using each map's Kind through loadModule.
 */
package com.caldara.tapwrench.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutModuleConfig extends ModuleConfig{
    public ArrayList<ModuleConfig> links = new ArrayList<ModuleConfig>();
	public AboutModuleConfig(Map<String,Object> conf) {
		super(conf);
        if (conf.get("Links") != null){
            List<Map<String,Object>> mods = (List<Map<String,Object>>)conf.get("Links");
            for (Map<String,Object> linkConf : mods){
                // Each link goes through the same Kind dispatch as top-level modules, so a link
                // can use a specialised config subclass.
                links.add(ModuleConfig.loadModule(linkConf));
            }
        }
	}
}
