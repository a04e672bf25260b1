// Stand-in for Tink's (shrunk) immutable byte string (Bytes), compared by content.
package j1;

import java.util.Arrays;

public final class a_2 {
    public final byte[] a;

    public a_2(byte[] a) {
        this.a = a.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && Arrays.equals(a, ((a_2) o).a);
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
