// Stands in for Tink's FIPS compatibility check (TinkFipsUtil.AlgorithmFipsCompatibility).
package core;

public final class FipsPolicy {
    private FipsPolicy() {
    }

    /**
     * Level 0: the algorithm has no FIPS implementation; level 1: it needs the BoringCrypto module. FIPS-only mode is
     * on when the system property tink.fips_only is true; this host has no BoringCrypto module.
     */
    public static boolean isCompatible(int level) {
        if (!Boolean.getBoolean("tink.fips_only")) {
            return true;
        }
        return level == 1 && boringCryptoAvailable();
    }

    private static boolean boringCryptoAvailable() {
        return false;
    }
}
