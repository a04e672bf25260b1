// Stand-in for the Flutter embedding's FlutterEngine: the messenger's two ends and the attached plug-ins.
package engine;

import android.content.Context;
import messaging.InProcessMessenger;

import java.util.ArrayList;
import java.util.List;

public final class FlutterEngine {
    /** The Dart side's end; plug-ins get its peer, the platform end. */
    public final InProcessMessenger dartMessenger = new InProcessMessenger();
    private final PluginBinding binding;
    public final List<EnginePlugin> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        this.binding = new PluginBinding(context.getApplicationContext(), dartMessenger.peer);
    }

    public void add(EnginePlugin plugin) {
        // A plug-in whose class is already added gets attached again here; Flutter's engine
        // registry skips such a second plug-in.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void destroy() {
        for (EnginePlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
