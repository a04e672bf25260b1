// Stand-in for Tink's (shrunk) output prefixes: a empty (raw), a(id) legacy 0x00+id, b(id) Tink 0x01+id.
package c1;

import java.nio.ByteBuffer;

public final class p_2 {
    public static final j1.a_2 a = new j1.a_2(new byte[0]);

    private p_2() {
    }

    public static j1.a_2 a(Integer id) {
        return prefix((byte) 0, id);
    }

    public static j1.a_2 b(Integer id) {
        return prefix((byte) 1, id);
    }

    private static j1.a_2 prefix(byte start, int id) {
        return new j1.a_2(ByteBuffer.allocate(5).put(start).putInt(id).array());
    }
}
