// Stand-in for Tink's (shrunk) parser index: serialization class and object identifier, a map key.
package c1;

import java.util.Objects;

public final class H_2 {
    private final Class<?> serializationClass;
    private final j1.a_2 objectIdentifier;

    public H_2(Class<?> serializationClass, j1.a_2 objectIdentifier) {
        this.serializationClass = serializationClass;
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof H_2 && serializationClass.equals(((H_2) o).serializationClass)
                && objectIdentifier.equals(((H_2) o).objectIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, objectIdentifier);
    }

    @Override
    public String toString() {
        return serializationClass.getSimpleName() + ", object identifier: " + objectIdentifier;
    }
}
