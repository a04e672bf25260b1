// Stand-in for AndroidX's TypefaceCompatUtil temp-file helpers.
package fontfile;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FontFileCache {
    private FontFileCache() {}

    /** A new empty file in the cache folder, or null when none can be made. */
    public static File getTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Names here use the Java thread id; AndroidX's helper builds them from Process.myTid().
        String prefix = ".font" + android.os.Process.myPid() + "-" + Thread.currentThread().getId() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // Try the next name.
            }
        }
        return null;
    }

    /** Copies the raw resource into the file; false when it can't be read or written. */
    public static boolean copyToFile(File file, Resources resources, int resourceId) {
        try (InputStream in = resources.openRawResource(resourceId); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
    }
}
