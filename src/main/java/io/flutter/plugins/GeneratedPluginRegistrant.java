/*
 * registerWith creates a new BstSdkPlugin on every call and hands it to the engine's add.
 */
package io.flutter.plugins;

import engine.FlutterEngine;
import plugin.BstSdkPlugin;

/** The app's plug-in list, registered by the host activity when it starts. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.add(new BstSdkPlugin());
    }
}
