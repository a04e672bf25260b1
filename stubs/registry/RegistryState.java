// Stands in for Tink's PrimitiveRegistry: the constructors and wrappers a registry builder collected.
package registry;

import java.util.HashMap;
import java.util.Map;

public final class RegistryState {
    public final Map<ConstructorKey, ConstructorEntry> constructors;
    public final Map<Class<?>, WrapperEntry> wrappers;

    /** Copies both maps, so later changes to them leave this state alone. */
    public RegistryState(Map<ConstructorKey, ConstructorEntry> constructors, Map<Class<?>, WrapperEntry> wrappers) {
        this.constructors = new HashMap<>(constructors);
        this.wrappers = new HashMap<>(wrappers);
    }
}
