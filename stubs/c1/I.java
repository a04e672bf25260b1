// Stand-in for Tink's (shrunk) serializer index: object class and serialization class, a map key.
package c1;

import java.util.Objects;

public final class I {
    private final Class<?> objectClass;
    private final Class<?> serializationClass;

    public I(Class<?> objectClass, Class<?> serializationClass) {
        this.objectClass = objectClass;
        this.serializationClass = serializationClass;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof I && objectClass.equals(((I) o).objectClass)
                && serializationClass.equals(((I) o).serializationClass);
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
