// Stand-in for Tink's (shrunk) legacy key serializer; objectClass is the class of the keys it serializes.
package serialization;

public final class KeySerializer {
    public final Class<?> objectClass;

    public KeySerializer(Class<?> objectClass) {
        this.objectClass = objectClass;
    }
}
