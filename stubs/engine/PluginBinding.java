// Stand-in for the Flutter embedding's plug-in binding: what the host hands a plug-in.
package engine;

import android.content.Context;
import messaging.BinaryMessenger;

/**
 * Holds only the context and messenger; Flutter's binding also gives the engine and its
 * registries.
 */
public final class PluginBinding {
    public final Context applicationContext;
    public final BinaryMessenger binaryMessenger;

    public PluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }
}
