// Stands in for Tink's PrimitiveWrapper, reduced to the class of primitive it wraps.
package registry;

/**
 * Only the wrapped class; PrimitiveWrapper also has wrap.
 */
public interface WrapperEntry {
    Class<?> wrappedClass();
}
