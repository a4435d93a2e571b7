/*
 * Stand-in for the XML property-list parser that AppConfig uses (see NSObject). An <array>.
 */
package net.sf.plist;

import java.util.ArrayList;
import java.util.List;

public class NSArray extends NSObject {

    private final List<NSObject> items = new ArrayList<NSObject>();

    public void add(NSObject item) {
        items.add(item);
    }

    @Override
    public List<NSObject> getValue() {
        return items;
    }
}
