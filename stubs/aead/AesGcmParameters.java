// Stand-in for Tink's (shrunk) AES-GCM parameters.
package aead;

public final class AesGcmParameters {
    public final int keySizeBytes;
    public final int ivSizeBytes;
    public final int tagSizeBytes;
    public final AeadVariant variant;

    /**
     * Tink's builder rejects unsupported key, IV and tag sizes, but this constructor checks none
     * of them.
     */
    public AesGcmParameters(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, AeadVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.ivSizeBytes = ivSizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }
}
