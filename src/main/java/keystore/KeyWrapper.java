/*
 * Contract for guarding a symmetric key with a key held in the store: wrapKey turns a
 * SecretKeySpec into bytes, unwrapKey turns those bytes back into a Key, and deleteKey removes the
 * store key, after which existing wrapped bytes can't be unwrapped.
 */
package keystore;

import android.content.Context;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public interface KeyWrapper {

    Cipher createCipher(Context context) throws Exception;
    void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
    Key unwrapKey(byte[] keyBytes) throws Exception;
    byte[] wrapKey(SecretKeySpec key) throws Exception;
}
