/*
 * Stand-in for the XML property-list parser that AppConfig uses, which no package registry
 * serves: only what AppConfig calls. A property-list value.
 */
package net.sf.plist;

public abstract class NSObject {

    /** The value as a plain Java object. */
    public abstract Object getValue();
}
