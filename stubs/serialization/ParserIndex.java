// Stand-in for Tink's (shrunk) parser index: serialization class and object identifier, a map key.
package serialization;

import java.util.Objects;

public final class ParserIndex {
    private final Class<?> serializationClass;
    private final secrets.Bytes objectIdentifier;

    public ParserIndex(Class<?> serializationClass, secrets.Bytes objectIdentifier) {
        this.serializationClass = serializationClass;
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParserIndex && serializationClass.equals(((ParserIndex) o).serializationClass)
                && objectIdentifier.equals(((ParserIndex) o).objectIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, objectIdentifier);
    }

    @Override
    public String toString() {
        return serializationClass.getSimpleName() + ", object identifier: " + objectIdentifier;
    }
}
