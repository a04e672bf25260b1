// Stand-in for Tink's (shrunk) HMAC parameters variant.
package hmac;

public final class HmacVariant {
    private final String name;

    /**
     * Any name is accepted here; Tink's variants are fixed constants only.
     */
    public HmacVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
