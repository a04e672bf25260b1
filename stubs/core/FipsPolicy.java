// Stands in for Tink's FIPS compatibility check (TinkFipsUtil.AlgorithmFipsCompatibility), whose called form is not in
// Tink's public API; the tink.fips_only system property that switches FIPS-only mode on is this stand-in's own.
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
        // So with FIPS-only mode on, both levels are refused.
        return level == 1 && boringCryptoAvailable();
    }

    private static boolean boringCryptoAvailable() {
        return false;
    }
}
