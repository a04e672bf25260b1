// Stand-in for the secure-storage plug-in's (shrunk) state of a biometric-to-biometric migration.
package biometric;

import android.content.SharedPreferences;

import app.dispatch.ChannelHandler;

public final class MigrationState {
    public final SecureStorage storage;
    /** Configuration preferences holding the algorithm markers (ChannelHandler kind 14). */
    public final ChannelHandler markers;
    /** Data preferences and their backup. */
    public final SharedPreferences preferences;
    public final SharedPreferences backupPreferences;
    public final BiometricCallback callback;

    public MigrationState(SecureStorage storage, ChannelHandler markers, SharedPreferences preferences, SharedPreferences backupPreferences, BiometricCallback callback) {
        this.storage = storage;
        this.markers = markers;
        this.preferences = preferences;
        this.backupPreferences = backupPreferences;
        this.callback = callback;
    }
}
