// Stand-in for Tink's (shrunk) serialization registry: a snapshot of a registry builder's four maps.
package serialization;

import bst.plugin.BstPluginHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SerializationRegistry {
    /** Serializers, parsers, legacy serializers, legacy parsers. */
    public final Map<Object, Object> serializers;
    public final Map<Object, Object> parsers;
    public final Map<Object, Object> legacySerializers;
    public final Map<Object, Object> legacyParsers;

    @SuppressWarnings("unchecked")
    public SerializationRegistry(BstPluginHelper builder) {
        serializers = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.first));
        parsers = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.second));
        legacySerializers = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.third));
        legacyParsers = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.fourth));
    }
}
