// Stand-in for Tink's (shrunk) legacy key serializer; a is the class of the keys it serializes.
package serialization;

public final class KeySerializer {
    public final Class<?> a;

    public KeySerializer(Class<?> a) {
        this.a = a;
    }
}
