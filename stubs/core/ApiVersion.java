// Stands in for the window library's version type (androidx.window.core.Version).
package core;

import java.math.BigInteger;

import app.result.Lazy;
import app.result.SynchronizedLazy;

public final class ApiVersion {
    public static final ApiVersion minimum = new ApiVersion(0, 1, 0);

    /** major, minor and patch packed into one number, 32 bits each, for ordering. */
    public final Lazy bigInteger;

    public ApiVersion(int major, int minor, int patch) {
        this.bigInteger = new SynchronizedLazy(() -> BigInteger.valueOf(major).shiftLeft(32).or(BigInteger.valueOf(minor))
                .shiftLeft(32).or(BigInteger.valueOf(patch)));
    }

    /** Reads "major.minor.patch"; null for null or any other form. */
    public static ApiVersion parse(String text) {
        // A "-description" suffix gives null here, though androidx.window's Version.parse accepts
        // it.
        if (text == null || !text.matches("\\d+\\.\\d+\\.\\d+")) {
            return null;
        }
        String[] parts = text.split("\\.");
        return new ApiVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
