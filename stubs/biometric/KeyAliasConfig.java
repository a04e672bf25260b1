// Stand-in for the secure-storage plug-in's key cipher options: the suffix of the RSA key alias.
package biometric;

/**
 * Names the key pair of a storage: the RSA key's alias ends with this suffix.
 */
public final class KeyAliasConfig {
    private final String keySuffix;

    public KeyAliasConfig(String keySuffix) {
        this.keySuffix = keySuffix;
    }

    public String getKeySuffix() {
        return keySuffix;
    }
}
