/*
 * concat joins with no separator: concat("cfg/", "a.bin") gives "cfg/a.bin".
 */
package support;

/**
 * String joining for BstFileUtil's config paths.
 */
public final class DiagnosticLog {
    private DiagnosticLog() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
