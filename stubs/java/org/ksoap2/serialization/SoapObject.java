// Stand-in for ksoap2-android: org.ksoap2.serialization.SoapObject (named element with ordered properties).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getProperty or getPropertyCount, unlike ksoap2's SoapObject, so only this package reads
 * the values.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propNames = new ArrayList<>();
    final List<Object> propValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (int i = 0; i < propNames.size(); i++) {
            sb.append(propNames.get(i)).append("=").append(propValues.get(i)).append("; ");
        }
        return sb.append("}").toString();
    }
}
