// Stand-in for Tink's (shrunk) immutable byte string (Bytes), compared by content.
package secrets;

import java.util.Arrays;

public final class Bytes {
    public final byte[] a;

    public Bytes(byte[] a) {
        this.a = a.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bytes && Arrays.equals(a, ((Bytes) o).a);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(a);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder("Bytes(");
        for (byte b : a) {
            hex.append(String.format("%02x", b));
        }
        return hex.append(')').toString();
    }
}
