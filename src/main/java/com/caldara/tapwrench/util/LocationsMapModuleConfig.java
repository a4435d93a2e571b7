/*
 * Builds a map module config with a zoom level, parsed from a string and defaulting to 12, and a
 * list of fixed map locations. Locations are read only when the module has no ID. Each location
 * needs CenterPointLat and CenterPointLong, and its address parts are optional.
 */
package com.caldara.tapwrench.util;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationsMapModuleConfig extends ModuleConfig{
	public List<GeographicMapLocation> locations = new ArrayList<GeographicMapLocation>();
	public Integer zoomLevel;
	public LocationsMapModuleConfig(Map<String,Object> conf) {
		super(conf);
		zoomLevel = (conf.get("ZoomLevel") != null ? Integer.parseInt((String)conf.get("ZoomLevel")) : 12);
		// config is the map the super constructor stored, which is the same map as conf, so both
		// checks read one map.
		if ((conf.get("ID") == null ) && (config.get("Locations") != null )){
            List<Map<String,String>> locs = (List<Map<String,String>>)conf.get("Locations");
            for (Map<String,String> loc:locs){
                // Entries without CenterPointLat are skipped. Once the latitude is there,
                // CenterPointLong must be there too, or parseDouble throws.
                if (loc.get("CenterPointLat") != null){
                    double lat = Double.parseDouble(loc.get("CenterPointLat"));
                    double lng = Double.parseDouble(loc.get("CenterPointLong"));
                    GeographicMapLocation location = new GeographicMapLocation();
                    location.setName(loc.get("Name"));
                    location.setPosition(new Position(lat,lng));
                    if (loc.get("Address") != null) {location.setAddress(loc.get("Address"));}
                    if (loc.get("City") != null) {location.setCity(loc.get("City"));}
                    if (loc.get("State") != null) {location.setState(loc.get("State"));}
                    if (loc.get("Zipcode") != null) {location.setZipCode(loc.get("Zipcode"));}
                    locations.add(location);
                }
            }
		}
	}
}
