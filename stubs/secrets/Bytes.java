// Stand-in for Tink's (shrunk) immutable byte string (Bytes), compared by content.
package secrets;

import java.util.Arrays;

public final class Bytes {
    /**
     * Tink's Bytes keeps its array private and hands out only copies.
     */
    public final byte[] data;

    public Bytes(byte[] a) {
        this.data = a.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bytes && Arrays.equals(data, ((Bytes) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder("Bytes(");
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.append(')').toString();
    }
}
