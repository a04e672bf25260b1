// Stand-in for Tink's (shrunk) HMAC parameters.
package hmac;

public final class HmacParameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final HmacVariant variant;
    public final HashType hashType;

    /**
     * Sizes go unchecked here; Tink's builder rejects keys and tags that are too small.
     */
    public HmacParameters(int keySizeBytes, int tagSizeBytes, HmacVariant variant, HashType hashType) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
        this.hashType = hashType;
    }
}
