/*
 * Stand-in for the XML property-list parser that AppConfig uses (see NSObject). A <true/> or
 * <false/>.
 */
package net.sf.plist;

public class NSBoolean extends NSObject {

    private final Boolean value;

    public NSBoolean(Boolean value) {
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}
