// Stand-in for the Flutter embedding's plug-in interface.
package engine;

public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
