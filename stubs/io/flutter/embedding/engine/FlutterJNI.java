// Stand-in for the Flutter embedding's engine interface (a host); only its loader log entry point.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {
    private FlutterJNI() {
    }

    /** Writes a library-loader message to the log. */
    public static void logLoaderMessage(String message) {
        Log.v("FlutterJNI", message);
    }
}
