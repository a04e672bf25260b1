// Stands in for Tink's PrimitiveConstructor, reduced to the key class and primitive class it is registered under.
package registry;

/**
 * Holds no constructing function, unlike PrimitiveConstructor.
 */
public final class ConstructorEntry {
    public final Class<?> keyClass;
    public final Class<?> primitiveClass;

    public ConstructorEntry(Class<?> keyClass, Class<?> primitiveClass) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }
}
