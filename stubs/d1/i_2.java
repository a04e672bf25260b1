// Stand-in for Tink's (shrunk) HMAC parameters variant.
package d1;

public final class i_2 {
    private final String name;

    public i_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
