// Stand-in for Tink's (shrunk) HMAC hash types: b SHA1, c SHA224, d SHA256, e SHA384, f SHA512.
package hmac;

public final class HashType {
    public static final HashType b = new HashType("SHA1");
    public static final HashType c = new HashType("SHA224");
    public static final HashType d = new HashType("SHA256");
    public static final HashType e = new HashType("SHA384");
    public static final HashType f = new HashType("SHA512");

    private final String name;

    private HashType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
