// Stand-in for Tink's (shrunk) output prefixes: EMPTY_PREFIX (raw), legacy 0x00+id, Tink 0x01+id.
package serialization;

import java.nio.ByteBuffer;

public final class OutputPrefixes {
    public static final secrets.Bytes EMPTY_PREFIX = new secrets.Bytes(new byte[0]);

    private OutputPrefixes() {
    }

    public static secrets.Bytes getLegacyOutputPrefix(Integer id) {
        return prefix((byte) 0, id);
    }

    public static secrets.Bytes getTinkOutputPrefix(Integer id) {
        return prefix((byte) 1, id);
    }

    private static secrets.Bytes prefix(byte start, int id) {
        return new secrets.Bytes(ByteBuffer.allocate(5).put(start).putInt(id).array());
    }
}
