// Stand-in for Tink's (shrunk) AES-GCM-SIV parameters.
package U0;

public final class p_2 {
    public final int keySizeBytes;
    public final int ivSizeBytes;
    public final int tagSizeBytes;
    public final i_2 variant;

    public p_2(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, i_2 variant) {
        this.keySizeBytes = keySizeBytes;
        this.ivSizeBytes = ivSizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }
}
