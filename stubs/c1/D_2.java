// Stand-in for Tink's (shrunk) proto parameters serialization type; the registry uses its class as an index.
package c1;

public final class D_2 {
    private D_2() {
    }
}
