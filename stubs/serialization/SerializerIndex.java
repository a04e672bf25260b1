// Stand-in for Tink's (shrunk) serializer index: object class and serialization class, a map key.
package serialization;

import java.util.Objects;

public final class SerializerIndex {
    private final Class<?> objectClass;
    private final Class<?> serializationClass;

    public SerializerIndex(Class<?> objectClass, Class<?> serializationClass) {
        this.objectClass = objectClass;
        this.serializationClass = serializationClass;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SerializerIndex && objectClass.equals(((SerializerIndex) o).objectClass)
                && serializationClass.equals(((SerializerIndex) o).serializationClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectClass, serializationClass);
    }

    @Override
    public String toString() {
        return objectClass.getSimpleName() + " with serialization type: " + serializationClass.getSimpleName();
    }
}
