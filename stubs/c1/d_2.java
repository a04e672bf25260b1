// Stand-in for Tink's (shrunk) parameters serializer; a is the class of the parameters it serializes.
package c1;

public final class d_2 {
    public final Class<?> a;

    public d_2(Class<?> a) {
        this.a = a;
    }
}
