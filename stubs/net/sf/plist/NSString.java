/*
 * Stand-in for the XML property-list parser that AppConfig uses (see NSObject). A <string>.
 */
package net.sf.plist;

public class NSString extends NSObject {

    private final String value;

    public NSString(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
