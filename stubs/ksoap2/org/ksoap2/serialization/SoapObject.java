/*
 * Stand-in for ksoap2-android's SoapObject: an element with named properties in order, each a
 * SoapPrimitive, a nested SoapObject or, in a request, a plain value.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name; a name that isn't there throws. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("no property " + name + " in " + this.name);
        }
        return values.get(index);
    }

    String getPropertyName(int index) {
        return names.get(index);
    }
}
