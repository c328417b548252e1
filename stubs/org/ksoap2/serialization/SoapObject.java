/* SOAP client stand-in: a request, the method element (namespace, name) with its properties in order. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Keeps only the value's text, unlike ksoap2, which keeps the object itself and writes it
        // by its type.
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
