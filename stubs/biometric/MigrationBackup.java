// Stand-in for the secure-storage plug-in's (shrunk) backup helper: deletes a migration backup once the data is safe.
package biometric;

import android.content.SharedPreferences;

import app.dispatch.ChannelHandler;

public final class MigrationBackup {
    private MigrationBackup() {
    }

    /**
     * Every backed-up key with the storage's prefix must be present in the data, else the backup is kept and
     * this throws. Then the backup and the "hasBackup" marker of the configuration preferences are removed.
     */
    public static void deleteBackup(SharedPreferences data, SharedPreferences backup, ChannelHandler markers, String prefix) {
        for (String key : backup.getAll().keySet()) {
            if (key.startsWith(prefix) && !data.contains(key)) {
                throw new IllegalStateException("Backup kept: " + key + " is missing from the data");
            }
        }
        if (!backup.edit().clear().commit()) {
            throw new IllegalStateException("Failed to delete the backup");
        }
        ((SharedPreferences) markers.target).edit().remove("hasBackup").commit();
    }
}
