// Stand-in for the secure-storage plug-in's (shrunk) storage class: encrypted values in preferences, migration markers.
package biometric;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.dispatch.ChannelHandler;
import keystore.AesMode;
import keystore.SymmetricCipher;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Secure storage: values live encrypted by storageCipher in the preferences named by the options; the
 * configuration preferences (ChannelHandler kind 14, target) carry the algorithm markers.
 */
public class SecureStorage {
    public final StorageOptions options;
    public final Context settings;
    public final StorageCipherFactory cipherFactory;
    public SymmetricCipher storageCipher;

    public SecureStorage(Context settings, StorageOptions options, StorageCipherFactory cipherFactory) {
        this.settings = settings;
        this.options = options;
        this.cipherFactory = cipherFactory;
    }

    /** Encrypts every value of data with cipher into preferences (Base64, flag 0), all in one commit. */
    public static void encryptAll(HashMap<?, ?> data, SharedPreferences preferences, SymmetricCipher cipher) throws Exception {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            byte[] value = String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8);
            editor.putString(String.valueOf(entry.getKey()), Base64.encodeToString(cipher.encrypt(value), 0));
        }
        if (!editor.commit()) {
            throw new IllegalStateException("Failed to write the re-encrypted data");
        }
    }

    /** Ends a migration: the pending marker is removed. */
    public static void endMigration(ChannelHandler markers) {
        ((SharedPreferences) markers.target).edit().remove("migrationPending").commit();
    }

    /** Marks the data as written with the current algorithm (the factory's ciphers are AES-GCM). */
    public void markAlgorithmCurrent(ChannelHandler markers) {
        ((SharedPreferences) markers.target).edit()
                .putString("storageAlgorithm", AesMode.AES_GCM_NoPadding.name()).commit();
    }

    /** Deletes all data and marks the algorithm current; the callback hears success or the failure. */
    public void deleteAll(ChannelHandler markers, BiometricCallback callback) {
        try {
            if (!settings.getSharedPreferences(options.getSharedPreferencesName(), 0).edit().clear().commit()) {
                throw new IllegalStateException("Failed to delete the data");
            }
            markAlgorithmCurrent(markers);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(null);
    }
}
