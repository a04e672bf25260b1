// Stands in for Tink's primitive-registry index: a key class and a primitive class.
package registry;

import java.util.Objects;

public final class ConstructorKey {
    private final Class<?> keyClass;
    private final Class<?> primitiveClass;

    public ConstructorKey(Class<?> keyClass, Class<?> primitiveClass) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConstructorKey && ((ConstructorKey) o).keyClass == keyClass
                && ((ConstructorKey) o).primitiveClass == primitiveClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyClass, primitiveClass);
    }

    @Override
    public String toString() {
        return keyClass.getSimpleName() + " with primitive type: " + primitiveClass.getSimpleName();
    }
}
