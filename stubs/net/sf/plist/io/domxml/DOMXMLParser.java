/*
 * Stand-in for the XML property-list parser that AppConfig uses (see net.sf.plist.NSObject):
 * reads a property list with the platform's DOM parser into NSObjects.
 */
package net.sf.plist.io.domxml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.sf.plist.NSArray;
import net.sf.plist.NSBoolean;
import net.sf.plist.NSDictionary;
import net.sf.plist.NSNumber;
import net.sf.plist.NSObject;
import net.sf.plist.NSString;

public class DOMXMLParser {

    private final InputStream in;

    public DOMXMLParser(InputStream in) {
        this.in = in;
    }

    /** The value inside the <plist> element. */
    public NSObject parse() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        // A property list's DOCTYPE names a DTD on a web host; it is not needed to read the list.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element plist = factory.newDocumentBuilder().parse(in).getDocumentElement();
        return read(next(plist.getFirstChild()));
    }

    private static NSObject read(Element element) {
        String tag = element.getTagName();
        String text = element.getTextContent().trim();
        switch (tag) {
            case "dict":
                NSDictionary dictionary = new NSDictionary();
                // Keys and values alternate: <key>name</key><string>value</string> ...
                for (Element key = next(element.getFirstChild()); key != null; ) {
                    Element value = next(key.getNextSibling());
                    dictionary.put(key.getTextContent(), read(value));
                    key = next(value.getNextSibling());
                }
                return dictionary;
            case "array":
                NSArray array = new NSArray();
                for (Element item = next(element.getFirstChild()); item != null; item = next(item.getNextSibling())) {
                    array.add(read(item));
                }
                return array;
            case "string":
                return new NSString(element.getTextContent());
            case "integer":
                return new NSNumber(Long.valueOf(text));
            case "real":
                return new NSNumber(Double.valueOf(text));
            case "true":
            case "false":
                return new NSBoolean(Boolean.valueOf(tag));
            default:
                throw new IllegalArgumentException("Unsupported property list element <" + tag + ">");
        }
    }

    /** The element at or after node among its siblings, or null. */
    private static Element next(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
