/*
 * Stand-in for ksoap2-android's SoapPrimitive: the text of an element without children.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
