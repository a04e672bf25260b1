/*
 * Pairs each AES mode with a CipherFactory and an integer code; the GCM entry has no factory.
 */
package keystore;

import ciphers.CipherFactory;

public enum AesMode {
    AES_CBC_PKCS7Padding(new CipherFactory(6),1),
    AES_GCM_NoPadding(null,23),;

    public final int code;
    public final CipherFactory factory;

    AesMode(CipherFactory factory, int code) {
        this.factory = factory;
        this.code = code;
    }
}
