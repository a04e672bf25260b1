// Stand-in for Tink's (shrunk) AEAD parameters variant: h TINK, i CRUNCHY, j NO_PREFIX.
package aead;

public final class AeadVariant {
    public static final AeadVariant h = new AeadVariant("TINK");
    public static final AeadVariant i = new AeadVariant("CRUNCHY");
    public static final AeadVariant j = new AeadVariant("NO_PREFIX");

    private final String name;

    private AeadVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
