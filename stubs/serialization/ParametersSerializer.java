// Stand-in for Tink's (shrunk) parameters serializer; a is the class of the parameters it serializes.
package serialization;

public final class ParametersSerializer {
    public final Class<?> a;

    public ParametersSerializer(Class<?> a) {
        this.a = a;
    }
}
