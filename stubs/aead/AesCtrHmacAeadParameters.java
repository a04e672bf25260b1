// Stand-in for Tink's (shrunk) AES-CTR-HMAC AEAD parameters: key sizes and variant.
package aead;

public final class AesCtrHmacAeadParameters {
    /** AES and HMAC key sizes in bytes. */
    public final int aesKeySizeBytes;
    public final int hmacKeySizeBytes;
    public final AeadVariant variant;

    /**
     * Tink's builder rejects invalid key sizes, but this constructor stores any values without
     * checking them.
     */
    public AesCtrHmacAeadParameters(int aesKeySizeBytes, int hmacKeySizeBytes, AeadVariant variant) {
        this.aesKeySizeBytes = aesKeySizeBytes;
        this.hmacKeySizeBytes = hmacKeySizeBytes;
        this.variant = variant;
    }

    /** Whether keys need an ID: every variant but NO_PREFIX. */
    public boolean hasIdRequirement() {
        return variant != AeadVariant.NO_PREFIX;
    }
}
