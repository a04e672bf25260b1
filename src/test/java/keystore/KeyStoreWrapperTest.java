package keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import biometric.KeyAliasConfig;
import devicekeystore.AndroidKeyStoreProvider;

import java.security.KeyStore;
import java.security.PublicKey;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreWrapperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecretKeySpec aesKey = new SecretKeySpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, "AES");

    @Before
    public void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void keyPairWrapsReusesAndDeletes() throws Exception {
        KeyStoreWrapper wrapper = new KeyStoreWrapper(context, new KeyAliasConfig("_j15"));
        String alias = "com.bellafen.primebot.FlutterSecureStoragePluginKey_j15";
        assertEquals(alias, wrapper.alias);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

        byte[] wrapped = new KeyStoreWrapper(context, new KeyAliasConfig("_j15")).wrapKey(aesKey);
        assertEquals(publicKey, keyStore.getCertificate(alias).getPublicKey());
        assertArrayEquals(aesKey.getEncoded(), wrapper.unwrapKey(wrapped).getEncoded());

        wrapper.deleteKey();
        assertFalse(keyStore.containsAlias(alias));
        try {
            wrapper.unwrapKey(wrapped);
            fail();
        } catch (Exception e) {
            assertEquals("No key found under alias: " + alias, e.getMessage());
        }
        try {
            wrapper.wrapKey(aesKey);
            fail();
        } catch (Exception e) {
            assertEquals("No certificate found under alias: " + alias, e.getMessage());
        }
    }

    @Test
    public void oaepWrapModeRoundTrips() throws Exception {
        KeyAliasConfig config = new KeyAliasConfig("_modes");
        KeyStoreWrapper oaep = (KeyStoreWrapper) RsaWrapMode.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, config);
        assertArrayEquals(aesKey.getEncoded(), oaep.unwrapKey(oaep.wrapKey(aesKey)).getEncoded());
    }
}
