// Stand-in for Tink's (shrunk) proto key serialization type; the registry uses its class as an index.
package c1;

public final class E_2 {
    private E_2() {
    }
}
