// Stands in for Tink's pure-Java AES-CMAC PRF (RFC 4493), used for short inputs.
package mac;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ShortInputPrf {
    private final SecretKeySpec key;

    public ShortInputPrf(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] compute(byte[] input, int outputLength) throws GeneralSecurityException {
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength must not be larger than 16");
        }
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, key);
        byte[] k1 = doubled(aes.doFinal(new byte[16]));
        int blocks = Math.max(1, (input.length + 15) / 16);
        int lastStart = (blocks - 1) * 16;
        boolean complete = input.length > 0 && input.length % 16 == 0;
        byte[] last = Arrays.copyOf(Arrays.copyOfRange(input, lastStart, input.length), 16);
        byte[] subkey = complete ? k1 : doubled(k1);
        if (!complete) {
            last[input.length - lastStart] = (byte) 0x80;
        }
        byte[] x = new byte[16];
        for (int b = 0; b < blocks; b++) {
            for (int i = 0; i < 16; i++) {
                x[i] ^= b < blocks - 1 ? input[b * 16 + i] : (byte) (last[i] ^ subkey[i]);
            }
            x = aes.doFinal(x);
        }
        return Arrays.copyOf(x, outputLength);
    }

    /** Multiplication by x in GF(2^128), the subkey step of RFC 4493. */
    private static byte[] doubled(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) ((in[i] << 1) | (i < 15 ? (in[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }
}
