/*
 * Decides the absolute file path a processed photo is written to, and writes a debug line only
 * when a DebugLogger was supplied.
 */
package output;

import android.content.Context;
import android.util.Log;
import support.DebugLogger;

import java.io.File;

/**
 * Maps a requested result path to the file the photo is written to: an absolute path is kept, a
 * relative one is placed in the app's external files directory (its files directory when there is
 * no external storage), and an empty one becomes a time-stamped JPEG there.
 */
public final class OutputPathResolver {
    private final Context context;
    private final DebugLogger logger;

    public OutputPathResolver(Context context, DebugLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public String resolve(String resultPath) {
        String resolved;
        // A null path skips the File check. An absolute path such as /data/x.jpg is kept as given,
        // while out/a.jpg is joined to the base directory.
        if (resultPath != null && new File(resultPath).isAbsolute()) {
            resolved = resultPath;
        } else {
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            // Only a blank name is replaced, so "  " gives bst_ followed by the current
            // milliseconds and .jpg, while " a.jpg" keeps its spaces. A name may contain
            // subfolders, and nothing here creates them.
            String name = resultPath == null || resultPath.trim().isEmpty()
                    ? "bst_" + System.currentTimeMillis() + ".jpg" : resultPath;
            resolved = new File(base, name).getAbsolutePath();
        }
        if (logger != null) {
            Log.d("BstOutputPath", "resolve requested=" + resultPath + " resolved=" + resolved);
        }
        return resolved;
    }
}
