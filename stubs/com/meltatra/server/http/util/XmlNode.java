// Stand-in for the web server's own XmlNode: a small working replacement holding only what this library calls.
package com.meltatra.server.http.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One node of a parsed XML file. An element's attributes are child nodes that carry a value and
 * have no children of their own; an element has a null value, or children.
 */
public class XmlNode {
    private final String name;
    private final String value;
    private final List<XmlNode> children = new ArrayList<XmlNode>();

    /**
     * Builds a detached node; it is attached only through addChild. The last two arguments are
     * accepted for the callers' sake and not used by this stand-in.
     */
    public XmlNode(XmlNode parent, String name, String value, String unused, int unusedFlag) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<XmlNode> getChildren() {
        return children;
    }

    /** A node with a value and no children stands for an attribute. */
    public boolean isAttribute() {
        return value != null && children.isEmpty();
    }

    /** Returns the first child of that name, or null. */
    public XmlNode findConfig(String childName) {
        for (XmlNode child : children)
            if (child.name.equals(childName))
                return child;
        return null;
    }

    /** Iterates over a copy of the children of that name, so the node may change meanwhile. */
    public Iterator iterate(String childName) {
        List<XmlNode> found = new ArrayList<XmlNode>();
        for (XmlNode child : children)
            if (child.name.equals(childName))
                found.add(child);
        return found.iterator();
    }

    /** Returns the value of the first child of that name that has one, else the default. */
    public String getString(String childName, String defaultValue) {
        for (XmlNode child : children)
            if (child.name.equals(childName) && child.value != null)
                return child.value;
        return defaultValue;
    }

    public XmlNode addChild(String childName, String childValue, String unused, int unusedFlag) {
        XmlNode child = new XmlNode(this, childName, childValue, unused, unusedFlag);
        children.add(child);
        return child;
    }

    public void addChild(XmlNode child) {
        children.add(child);
    }

    public void removeChild(XmlNode child) {
        children.remove(child);
    }
}
