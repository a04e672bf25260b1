/*
 * Tests the biometric secure-storage pieces. A storage cipher keeps its data key wrapped by a key
 * cipher in shared preferences. A migration step, run after a second authentication, re-encrypts
 * values under a new cipher. A callback either ends a data migration or resets it. Each test uses
 * its own preference file names, so results do not leak between tests, and events records what the
 * shared BiometricCallback receives, in order.
 */
package bst.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.util.Base64;

import app.dispatch.ChannelHandler;
import biometric.BiometricCallback;
import biometric.KeyAliasConfig;
import biometric.SecureStorage;
import biometric.StorageCipherFactory;
import devicekeystore.AndroidKeyStoreProvider;
import keystore.KeyStoreWrapper;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects success and error messages, so each test can compare the full sequence of callback
     * results.
     */
    private final List<String> events = new ArrayList<>();
    private final BiometricCallback callback = new BiometricCallback() {
        @Override
        public void onSuccess(BiometricPrompt.AuthenticationResult result) {
            events.add("success");
        }

        @Override
        public void onError(Exception e) {
            events.add(e.getMessage());
        }
    };

    /** A key cipher as a biometric prompt would hand it over: one fixed key, wrapping or unwrapping. */
    private static Cipher keyCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key and IV never change between calls, so a cipher made here in encrypt mode and one
        // made in decrypt mode pair up across separate helper instances.
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"), new GCMParameterSpec(128, new byte[12]));
        return cipher;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    @Test
    public void storageCipherKeepsItsWrappedKeyAndMakesANewOneAfterDeletion() throws Exception {
        biometric.StorageOptions options = new biometric.StorageOptions("vault", "p_", false);
        // The sealed length is 12 IV bytes plus 5 plaintext bytes plus a 16-byte tag. Creating the
        // first helper stores one wrapped key in the vault preferences.
        byte[] sealed = new BstPluginHelper(context, keyCipher(Cipher.ENCRYPT_MODE), options).encrypt("hello".getBytes(UTF_8));
        assertEquals(12 + 5 + 16, sealed.length);
        assertEquals(1, prefs("vault").getAll().size());

        BstPluginHelper again = new BstPluginHelper(context, keyCipher(Cipher.DECRYPT_MODE), options);
        // The second helper unwraps the stored key instead of making a new one, so it can open the
        // first helper's data.
        assertEquals("hello", new String(again.decrypt(sealed), UTF_8));
        // Flipping one ciphertext bit must fail GCM authentication. The bit is flipped back so the
        // buffer is intact for the later check.
        sealed[20] ^= 1;
        assertThrows(AEADBadTagException.class, () -> again.decrypt(sealed));
        sealed[20] ^= 1;

        // setup deletes the stored key. A new helper then stores a fresh one, so the old data no
        // longer decrypts.
        again.setup(context);
        assertTrue(prefs("vault").getAll().isEmpty());
        BstPluginHelper fresh = new BstPluginHelper(context, keyCipher(Cipher.ENCRYPT_MODE), options);
        assertEquals(1, prefs("vault").getAll().size());
        assertThrows(AEADBadTagException.class, () -> fresh.decrypt(sealed));
    }

    @Test
    public void biometricMigrationReEncryptsThenDropsBackupMarksAndDeletesTheOldKey() throws Exception {
        // Makes the AndroidKeyStore type available under Robolectric. Constructing the
        // KeyStoreWrapper must create the old alias, as the next assertion checks.
        AndroidKeyStoreProvider.install();
        KeyStoreWrapper oldKey = new KeyStoreWrapper(context, new KeyAliasConfig("old"));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertTrue(keyStore.containsAlias((String) oldKey.alias));
        biometric.StorageOptions options = new biometric.StorageOptions("data", "p_", false);
        SecureStorage storage = new SecureStorage(context, options, new StorageCipherFactory(options, c -> oldKey));
        ChannelHandler markers = new ChannelHandler(context, "tag");
        prefs("backup").edit().putString("p_a", "old").putString("other", "x").commit();
        BstPluginHelper oldCipher = new BstPluginHelper(context, keyCipher(Cipher.ENCRYPT_MODE), new biometric.StorageOptions("old", "p_", false));
        HashMap<String, String> values = new HashMap<>();
        values.put("p_a", "secret");
        biometric.MigrationState migration = new biometric.MigrationState(storage, markers, prefs("data"), prefs("backup"), callback);

        // Runs the success path after a second authentication. Values are re-encrypted under the
        // new storage cipher and stored as Base64 in data, and the backup is cleared. The
        // algorithm marker is written, the old alias and old-cipher preferences are removed, and
        // the callback gets success.
        new BstPluginHelper(migration, keyCipher(Cipher.ENCRYPT_MODE), values, oldCipher, 10).onSuccess(null);
        byte[] stored = Base64.decode(prefs("data").getString("p_a", null), 0);
        assertEquals("secret", new String(storage.storageCipher.decrypt(stored), UTF_8));
        assertTrue(prefs("backup").getAll().isEmpty());
        assertEquals("AES_GCM_NoPadding", ((SharedPreferences) markers.target).getString("storageAlgorithm", null));
        assertFalse(keyStore.containsAlias((String) oldKey.alias));
        assertTrue(prefs("old").getAll().isEmpty());
        assertEquals(List.of("success"), events);
    }

    @Test
    public void migrationFailuresKeepTheBackupAndReachTheCallback() throws Exception {
        biometric.StorageOptions options = new biometric.StorageOptions("data2", "p_", false);
        SecureStorage storage = new SecureStorage(context, options, new StorageCipherFactory(options, null));
        prefs("backup2").edit().putString("p_lost", "x").commit();
        biometric.MigrationState migration = new biometric.MigrationState(storage, new ChannelHandler(context, "tag2"), prefs("data2"), prefs("backup2"), callback);
        // With an empty values map and no old cipher, storage gets no cipher. The backup entry
        // missing from data is kept and reported.
        BstPluginHelper step = new BstPluginHelper(migration, keyCipher(Cipher.ENCRYPT_MODE), new HashMap<>(), null, 10);
        step.onSuccess(null);
        assertNull(storage.storageCipher);
        assertEquals(1, prefs("backup2").getAll().size());
        // An error from the prompt is reported as a cancelled migration.
        step.onError(new Exception("cancelled"));
        assertEquals(List.of("Backup kept: p_lost is missing from the data",
                "Migration cancelled: Second biometric authentication failed"), events);
    }

    @Test
    public void dataMigrationCallbackEndsTheMigrationOrResetsOnError() {
        ChannelHandler markers = new ChannelHandler(context, "tag3");
        SharedPreferences marks = (SharedPreferences) markers.target;
        marks.edit().putBoolean("migrationPending", true).commit();
        prefs("data3").edit().putString("p_a", "sealed").commit();
        biometric.StorageOptions keep = new biometric.StorageOptions("data3", "p_", false);
        SecureStorage storage = new SecureStorage(context, keep, new StorageCipherFactory(keep, null));
        // Success removes migrationPending. An error while resetOnError is false leaves the stored
        // data untouched and reports a failure naming the algorithm.
        BstPluginHelper done = new BstPluginHelper(storage, markers, callback, "RSA_ECB_PKCS1Padding", 11);
        done.onSuccess(null);
        assertFalse(marks.contains("migrationPending"));
        done.onError(new Exception("bad"));
        assertEquals(1, prefs("data3").getAll().size());

        biometric.StorageOptions reset = new biometric.StorageOptions("data3", "p_", true);
        // With resetOnError true, an error wipes the data, records the AES-GCM algorithm marker
        // and reports success.
        new BstPluginHelper(new SecureStorage(context, reset, new StorageCipherFactory(reset, null)), markers, callback, null, 11)
                .onError(new Exception("bad"));
        assertTrue(prefs("data3").getAll().isEmpty());
        assertEquals("AES_GCM_NoPadding", marks.getString("storageAlgorithm", null));
        assertEquals(List.of("success", "Migration failed after algorithm change (RSA_ECB_PKCS1Padding). Enable "
                + "resetOnError=true or call deleteAll().", "success"), events);
    }
}
