// Stand-in for Tink's (shrunk) legacy key serializer; a is the class of the keys it serializes.
package c1;

public final class s_2 {
    public final Class<?> a;

    public s_2(Class<?> a) {
        this.a = a;
    }
}
