// Stand-in for Apache Tika's Metadata: names to values. tika-core serves Metadata, but not used here: its own
// ExternalParser would clash with the ExternalParser stand-in of the same name (org.apache.tika.parser.external).
package org.apache.tika.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Metadata {
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    public synchronized void add(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** The first value of the name, or null. */
    public synchronized String get(String name) {
        List<String> list = values.get(name);
        return list == null ? null : list.get(0);
    }
}
