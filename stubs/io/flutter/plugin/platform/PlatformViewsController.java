// Stands in for the Flutter embedding's platform-views controller (views shown through virtual displays).
package io.flutter.plugin.platform;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import channels.PlatformViewHandler;
import channels.ReplyHandler;
import channels.ResizeRequest;
import channels.TouchEvent;
import channels.ViewCreationRequest;
import io.flutter.view.AccessibilityBridge;

public class PlatformViewsController {
    private final Map<Integer, View> views = new HashMap<>();
    /** The channel handler; its owner is this controller. */
    public final Handler channelHandler = new Handler(this, views);
    /** The accessibility events delegate; accessibilityBridge is the attached bridge. */
    public final AccessibilityEventsDelegate accessibilityEventsDelegate = new AccessibilityEventsDelegate();
    /** Whether platform views are synchronized to the native view hierarchy. */
    public boolean synchronizeToNativeViewHierarchy;

    public View getPlatformViewById(int viewId) {
        return views.get(viewId);
    }

    public boolean usesVirtualDisplay(int viewId) {
        // Every known view counts as virtual-display backed here; Flutter's controller counts only
        // the views it shows through a virtual display.
        return views.containsKey(viewId);
    }

    public void detachAccessibilityBridge() {
        accessibilityEventsDelegate.accessibilityBridge = null;
    }

    public static final class AccessibilityEventsDelegate {
        public AccessibilityBridge accessibilityBridge;
    }

    /** Answers the platform-views channel for the views of one owner. */
    public static final class Handler implements PlatformViewHandler {
        public final Object owner;
        private final Map<Integer, View> views;
        private long nextTextureId;

        public Handler(Object owner, Map<Integer, View> views) {
            this.owner = owner;
            this.views = views;
        }

        private View view(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                throw new IllegalStateException("Unknown platform view with id: " + viewId);
            }
            return view;
        }

        @Override
        public void dispose(int viewId) {
            view(viewId);
            views.remove(viewId);
        }

        @Override
        public void onTouch(TouchEvent touch) {
            // This is a one-pointer event with zero times; Flutter's controller rebuilds the full
            // multi-pointer event and scales it by the screen density.
            MotionEvent event = MotionEvent.obtain(0, 0, touch.action, touch.x, touch.y, 0);
            view(touch.viewId).dispatchTouchEvent(event);
            event.recycle();
        }

        @Override
        public long createForTextureLayer(ViewCreationRequest request) {
            // The request brings the view ready-made; Flutter's controller builds it from the
            // factory registered for the view type.
            createForPlatformViewLayer(request);
            // Texture ids here count up from 0 per handler; Flutter's controller takes them from
            // the texture registry.
            return nextTextureId++;
        }

        @Override
        public void createForPlatformViewLayer(ViewCreationRequest request) {
            if (views.containsKey(request.viewId)) {
                throw new IllegalStateException("Platform view with id " + request.viewId + " already exists");
            }
            views.put(request.viewId, request.view);
        }

        @Override
        public void offset(int viewId, double top, double left) {
            View view = view(viewId);
            // Offsets are applied as given; Flutter's controller first turns logical pixels into
            // physical ones by the density.
            view.setTranslationY((float) top);
            view.setTranslationX((float) left);
        }

        @Override
        public void setDirection(int viewId, int direction) {
            view(viewId).setLayoutDirection(direction);
        }

        @Override
        public void resize(ResizeRequest request, ReplyHandler onComplete) {
            view(request.viewId).setLayoutParams(new ViewGroup.LayoutParams((int) request.width, (int) request.height));
            Map<String, Object> size = new HashMap<>();
            size.put("width", request.width);
            size.put("height", request.height);
            onComplete.result.success(size);
        }

        @Override
        public void clearFocus(int viewId) {
            view(viewId).clearFocus();
        }

        @Override
        public void synchronizeToNativeViewHierarchy(boolean yes) {
            if (owner instanceof PlatformViewsController) {
                ((PlatformViewsController) owner).synchronizeToNativeViewHierarchy = yes;
            }
        }
    }
}
