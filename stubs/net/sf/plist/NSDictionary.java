/*
 * Stand-in for the XML property-list parser that AppConfig uses (see NSObject). A <dict>.
 */
package net.sf.plist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NSDictionary extends NSObject {

    private final Map<String, NSObject> entries = new LinkedHashMap<String, NSObject>();

    public void put(String key, NSObject value) {
        entries.put(key, value);
    }

    public Set<Map.Entry<String, NSObject>> entrySet() {
        return entries.entrySet();
    }

    @Override
    public Map<String, NSObject> getValue() {
        return entries;
    }
}
