/*
 * Adds two event settings to the base module config: how many days of events to fetch, taken from
 * a string and defaulting to 30, and an optional list of state names stored as-is.
 */
package com.caldara.tapwrench.util;

import java.util.List;
import java.util.Map;

public class EventsModuleConfig extends ModuleConfig{
	public Integer numOfDays;
    public List<String> mapLocationStates;

	public EventsModuleConfig(Map<String,Object> conf) {
		super(conf);
        // The value is a string that is parsed here, so "14" gives 14. A non-numeric string throws
        // NumberFormatException.
        numOfDays = (conf.get("NumDaysRetrieval") != null ? Integer.parseInt((String)conf.get("NumDaysRetrieval")) : 30);
        mapLocationStates = (List<String>) conf.get("MapLocationStates");
	}
}
