// Stand-in for Tink's (shrunk) proto parameters serialization type; the registry uses its class as an index.
package serialization;

public final class ProtoParametersSerialization {
    private ProtoParametersSerialization() {
    }
}
