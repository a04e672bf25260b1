// Stand-in for the secure-storage plug-in's (shrunk) state of a biometric-to-biometric migration.
package biometric;

import android.content.SharedPreferences;

import app.dispatch.ChannelHandler;

public final class MigrationState {
    public final SecureStorage l;
    /** Configuration preferences holding the algorithm markers (ChannelHandler kind 14). */
    public final ChannelHandler j;
    /** Data preferences and their backup. */
    public final SharedPreferences h;
    public final SharedPreferences i;
    public final BiometricCallback k;

    public MigrationState(SecureStorage l, ChannelHandler j, SharedPreferences h, SharedPreferences i, BiometricCallback k) {
        this.l = l;
        this.j = j;
        this.h = h;
        this.i = i;
        this.k = k;
    }
}
