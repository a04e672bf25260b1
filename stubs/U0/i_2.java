// Stand-in for Tink's (shrunk) AEAD parameters variant: h TINK, i CRUNCHY, j NO_PREFIX.
package U0;

public final class i_2 {
    public static final i_2 h = new i_2("TINK");
    public static final i_2 i = new i_2("CRUNCHY");
    public static final i_2 j = new i_2("NO_PREFIX");

    private final String name;

    private i_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
