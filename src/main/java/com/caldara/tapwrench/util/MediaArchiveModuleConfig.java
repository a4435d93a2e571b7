/*
 * Adds the module's numeric channel id to the base module settings. It is parsed from the
 * "ChannelID" text, or is 0 when that key is absent.
 */
package com.caldara.tapwrench.util;

import java.util.Map;

public class MediaArchiveModuleConfig extends ModuleConfig{
	public Integer channelID;

	public MediaArchiveModuleConfig(Map<String,Object> conf) {
		super(conf);
		channelID = (conf.get("ChannelID") != null ? Integer.parseInt((String)conf.get("ChannelID")) : 0);
	}
}
