/* SOAP client stand-in: a request, the method element (namespace, name) with its properties in order. */
package m4;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public h_2(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    // Adds a property
    public h_2 n(String name, Object value) {
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
