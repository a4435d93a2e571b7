/*
 * Stand-in for the XML property-list parser that AppConfig uses (see NSObject). An <integer>
 * (a Long) or a <real> (a Double).
 */
package net.sf.plist;

public class NSNumber extends NSObject {

    private final Number value;

    public NSNumber(Number value) {
        this.value = value;
    }

    @Override
    public Number getValue() {
        return value;
    }
}
