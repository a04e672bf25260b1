// Stand-in for the secure-storage plug-in's (shrunk) options: preferences name, key prefix and resetOnError.
package biometric;

public final class StorageOptions {
    private final String name;
    /** Prefix of the keys the storage writes. */
    public final String c;
    /** resetOnError: delete all data when a migration fails. */
    public final boolean d;

    public StorageOptions(String name, String c, boolean d) {
        this.name = name;
        this.c = c;
        this.d = d;
    }

    /** The preferences name; an empty or missing name means the default one. */
    public String b() {
        return name == null || name.isEmpty() ? "FlutterSecureStorage" : name;
    }
}
