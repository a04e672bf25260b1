// Stand-in for Tink's (shrunk) proto key serialization type; the registry uses its class as an index.
package serialization;

public final class ProtoKeySerialization {
    private ProtoKeySerialization() {
    }
}
