// Stands in for the Flutter embedding's second platform-views controller (views composited as platform views).
package io.flutter.plugin.platform;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import channels.PlatformViewHandler;

public class PlatformViewsController2 {
    private final Map<Integer, View> views = new HashMap<>();
    /** The channel handler of this controller's views. */
    public final PlatformViewHandler channelHandler = new PlatformViewsController.Handler(this, views);
    /** The accessibility events delegate; accessibilityBridge is the attached bridge. */
    public final PlatformViewsController.AccessibilityEventsDelegate accessibilityEventsDelegate = new PlatformViewsController.AccessibilityEventsDelegate();

    public View getPlatformViewById(int viewId) {
        return views.get(viewId);
    }

    public void detachAccessibilityBridge() {
        accessibilityEventsDelegate.accessibilityBridge = null;
    }
}
