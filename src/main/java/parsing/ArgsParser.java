/*
 * Converts the untyped channel map into an ImageResult, checking only types; the first bad key
 * found throws and stops parsing.
 */
package parsing;

import model.ImageResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads startPhotoProcess's argument map, keyed by ImageResult's field names. Wrong types and
 * missing required values are IllegalArgumentExceptions; value ranges and files are checked later.
 */
public final class ArgsParser {
    private ArgsParser() {}

    public static ImageResult parse(Map<?, ?> args) {
        // imagePaths is checked first, so a map that lacks several keys reports this one. An empty
        // list passes.
        Object paths = args.get("imagePaths");
        if (!(paths instanceof List)) {
            throw new IllegalArgumentException("imagePaths must be a list of file paths.");
        }
        List<String> imagePaths = new ArrayList<>();
        for (Object path : (List<?>) paths) {
            if (!(path instanceof String)) {
                throw new IllegalArgumentException("imagePaths must hold only strings.");
            }
            imagePaths.add((String) path);
        }
        String gesturePath = string(args, "gesturePath");
        if (gesturePath == null) {
            throw new IllegalArgumentException("gesturePath is required.");
        }
        // A missing resultPath becomes the empty string, which OutputPathResolver.resolve turns
        // into a generated file name.
        String resultPath = string(args, "resultPath");
        // width and height have no fallback and so are required; quality defaults to 100.
        return new ImageResult(imagePaths, gesturePath, resultPath == null ? "" : resultPath,
                integer(args, "width", null), integer(args, "height", null), integer(args, "quality", 100),
                string(args, "backgroundImagePath"), string(args, "electricKeyPath"));
    }

    private static String string(Map<?, ?> args, String key) {
        Object value = args.get(key);
        // null means absent and is returned as null; any other non-string, such as a Boolean,
        // throws.
        if (value != null && !(value instanceof String)) {
            throw new IllegalArgumentException(key + " must be a string.");
        }
        return (String) value;
    }

    private static int integer(Map<?, ?> args, String key, Integer fallback) {
        Object value = args.get(key);
        // With a null fallback, a missing value falls through and fails the type check below.
        if (value == null && fallback != null) {
            return fallback;
        }
        if (!(value instanceof Integer || value instanceof Long)) {
            throw new IllegalArgumentException(key + " must be an integer.");
        }
        // A Long is accepted too, and intValue keeps its low 32 bits, so 4294967297L gives 1.
        return ((Number) value).intValue();
    }
}
