// Stand-in for the secure-storage plug-in's (shrunk, merged) cipher factory: one cipher per AesMode / RsaWrapMode kind.
package ciphers;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import biometric.KeyAliasConfig;
import keystore.KeyStoreWrapper;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Creates the cipher of one mode (merged lambdas of the mode enums): 3 the RSA PKCS1 key wrapper,
 * 4 the RSA OAEP (SHA-256) key wrapper, 5 an AES-GCM cipher, 6 an AES-CBC cipher with PKCS7
 * (PKCS5 in JCA terms) padding.
 */
public final class CipherFactory {
    public final int kind;

    public CipherFactory(int kind) {
        this.kind = kind;
    }

    public Object create(Context context, KeyAliasConfig config) throws Exception {
        switch (kind) {
            case 3:
                return new KeyStoreWrapper(context, config);
            case 4:
                return new KeyStoreWrapper(context, config) {
                    @Override
                    public Cipher getCipher() throws java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, javax.crypto.NoSuchPaddingException {
                        return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "AndroidKeyStoreBCWorkaround");
                    }

                    @Override
                    public KeyGenParameterSpec buildKeySpec(Calendar start, Calendar end) {
                        return new KeyGenParameterSpec.Builder(super.buildKeySpec(start, end))
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).build();
                    }

                    @Override
                    public AlgorithmParameterSpec getParameterSpec() {
                        return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                    }
                };
            case 5:
                return Cipher.getInstance("AES/GCM/NoPadding");
            default:
                return Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
    }
}
