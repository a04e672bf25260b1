// Stand-in for Tink's (shrunk) parameters serializer; objectClass is the class of the parameters it serializes.
package serialization;

public final class ParametersSerializer {
    public final Class<?> objectClass;

    public ParametersSerializer(Class<?> objectClass) {
        this.objectClass = objectClass;
    }
}
