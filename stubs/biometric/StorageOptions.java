// Stand-in for the secure-storage plug-in's (shrunk) options: preferences name, key prefix and resetOnError.
package biometric;

public final class StorageOptions {
    private final String name;
    /** Prefix of the keys the storage writes. */
    public final String keyPrefix;
    /** Delete all data when a migration fails. */
    public final boolean resetOnError;

    public StorageOptions(String name, String keyPrefix, boolean resetOnError) {
        this.name = name;
        this.keyPrefix = keyPrefix;
        this.resetOnError = resetOnError;
    }

    /** The preferences name; an empty or missing name means the default one. */
    public String getSharedPreferencesName() {
        return name == null || name.isEmpty() ? "FlutterSecureStorage" : name;
    }
}
