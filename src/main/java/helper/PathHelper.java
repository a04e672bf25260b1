/*
 * concat always inserts one slash, so concat("a/", "b") gives "a//b". appendAll returns everything
 * the builder holds, earlier text included.
 */
package helper;

/**
 * Path joining for BstFileUtil.
 */
public final class PathHelper {
    private PathHelper() {
    }

    public static String concat(String dir, String name) {
        return dir + "/" + name;
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
