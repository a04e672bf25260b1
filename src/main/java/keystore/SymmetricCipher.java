/*
 * Byte-array cipher that is set up once with a Context and then encrypts and decrypts, with
 * decrypt reversing encrypt. Its checked exceptions carry key, parameter, padding or block-size
 * failures from javax.crypto.
 */
package keystore;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface SymmetricCipher {
    void setup(Context context);
    byte[] encrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
    byte[] decrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
}
