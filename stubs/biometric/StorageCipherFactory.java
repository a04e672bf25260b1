// Stand-in for the secure-storage plug-in's storage cipher factory: AES-GCM storage ciphers and the previous algorithm's key cipher.
package biometric;

import android.content.Context;

import bst.plugin.BstPluginHelper;
import keystore.KeyWrapper;
import keystore.SymmetricCipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import kotlin.jvm.functions.Function1;

/**
 * Makes the storage ciphers (AES-GCM, BstPluginHelper mode 14) and knows the key cipher of the algorithm the
 * data was saved with before, if that differs from the current one.
 */
public class StorageCipherFactory {
    private final StorageOptions options;
    private final Function1<Context, KeyWrapper> savedKeyCipher;

    public StorageCipherFactory(StorageOptions options, Function1<Context, KeyWrapper> savedKeyCipher) {
        this.options = options;
        this.savedKeyCipher = savedKeyCipher;
    }

    /** keyCipher wraps or unwraps the data key kept in the options' preferences. */
    public SymmetricCipher create(Context context, Cipher keyCipher) throws GeneralSecurityException {
        return new BstPluginHelper(context, keyCipher, options);
    }

    /** Whether an old key of another algorithm exists (and must be deleted after a migration). */
    public boolean hasSavedKeyCipher() {
        return savedKeyCipher != null;
    }

    /** The key cipher of the old algorithm. */
    public KeyWrapper savedKeyCipher(Context context) {
        if (savedKeyCipher == null) {
            throw new IllegalStateException("No key cipher of another algorithm");
        }
        return savedKeyCipher.invoke(context);
    }
}
