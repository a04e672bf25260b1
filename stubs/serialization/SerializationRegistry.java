// Stand-in for Tink's (shrunk) serialization registry: a snapshot of a registry builder's four maps.
package serialization;

import bst.plugin.BstPluginHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SerializationRegistry {
    /** Serializers, parsers, legacy serializers, legacy parsers. */
    public final Map<Object, Object> a;
    public final Map<Object, Object> b;
    public final Map<Object, Object> c;
    public final Map<Object, Object> d;

    @SuppressWarnings("unchecked")
    public SerializationRegistry(BstPluginHelper builder) {
        a = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.first));
        b = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.second));
        c = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.third));
        d = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.fourth));
    }
}
