/*
 * Pairs each wrapping algorithm with its CipherFactory and an integer code; the OAEP and GCM
 * entries share code 23.
 */
package keystore;

import ciphers.CipherFactory;

public enum RsaWrapMode {
    RSA_ECB_PKCS1Padding(new CipherFactory(3),1),
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new CipherFactory(4),23),
    AES_GCM_NoPadding(new CipherFactory(5),23),;

    public final int code;
    public final CipherFactory factory;

    RsaWrapMode(CipherFactory factory, int code) {
        this.factory = factory;
        this.code = code;
    }
}
