// Stand-in for the web-view plug-in's (Pigeon) instance manager: native objects and their identifiers, both ways.
package app.callback;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class InstanceManager {
  /**
   * The plug-in's manager holds weak references and tells Dart when an object is collected, but
   * this stub keeps strong references and never removes an entry.
   */
  private final Map<Object, Long> identifiers = new IdentityHashMap<>();
  private final Map<Long, Object> instances = new HashMap<>();
  private long nextIdentifier = 65536;

  /** Returns the object's identifier, adding the object first when it is new. */
  public synchronized long addHostCreatedInstance(Object instance) {
    Long identifier = identifiers.get(instance);
    if (identifier == null) {
      identifier = nextIdentifier++;
      identifiers.put(instance, identifier);
      instances.put(identifier, instance);
    }
    return identifier;
  }

  /** Adds an object under the identifier Dart made for it (Dart's are below 65536). */
  public synchronized void addDartCreatedInstance(Object instance, long identifier) {
    identifiers.put(instance, identifier);
    instances.put(identifier, instance);
  }

  public synchronized boolean containsInstance(Object instance) {
    return identifiers.containsKey(instance);
  }

  public synchronized Object getInstance(long identifier) {
    return instances.get(identifier);
  }
}
