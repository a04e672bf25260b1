/*
 * Registers the plugin's method and event channels when an engine attaches and removes them on
 * detach. Attach builds one emitter-role KeyStoreWrapper with a DebugLogger, a shared
 * ChannelHandler and ProcessorState, and two BstPluginHelper objects, the second holding the first
 * and serving method calls. Detach removes the handlers, shuts down the executor and nulls every
 * field.
 */
package plugin;

import channels.MethodChannelSender;
import messaging.BinaryMessenger;
import android.content.Context;
import android.util.Log;
import app.dispatch.ChannelHandler;
import bst.plugin.BstPluginHelper;
import engine.EnginePlugin;
import engine.PluginBinding;
import keystore.KeyStoreWrapper;
import support.DebugLogger;
import support.ProcessorState;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;

public final class BstSdkPlugin implements EnginePlugin {
    public MethodChannelSender methodChannel;
    public MethodChannelSender eventChannel;
    public BstPluginHelper methodHandler;

    @Override
    public final void onAttachedToEngine(PluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context appContext = binding.applicationContext;
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
        DebugLogger debugLogger = new DebugLogger();
        KeyStoreWrapper keyStoreWrapper = new KeyStoreWrapper();
        // The logger goes into config so that the wrapper's stream callbacks and emits log; it is
        // set before the wrapper is registered on the event channel.
        keyStoreWrapper.config = debugLogger;
        Log.i("BstEventEmitter", "event emitter logger attached");
        Log.i("BstSdkPlugin", "onAttachedToEngine appContext=" + appContext.getPackageName());
        ChannelHandler channelHandler = new ChannelHandler(keyStoreWrapper, debugLogger);
        ProcessorState processorState = new ProcessorState();

        BstPluginHelper processors = new BstPluginHelper(appContext, channelHandler, processorState, debugLogger);
        BinaryMessenger messenger = binding.binaryMessenger;
        this.methodChannel = new MethodChannelSender(messenger, "bst_sdk/methods", 12);
        this.eventChannel = new MethodChannelSender(messenger, "bst_sdk/events", 11);
        // This helper receives the first helper as an argument and becomes the method-call
        // handler; both share channelHandler and processorState.
        this.methodHandler = new BstPluginHelper(appContext, keyStoreWrapper, channelHandler, processorState, processors, debugLogger);
        MethodChannelSender events = this.eventChannel;
        if (events != null) {
            // The same wrapper instance serves as stream handler, so onListen and onCancel set the
            // sink that its emitEvent path uses.
            events.setStreamHandler(keyStoreWrapper);
        }
        MethodChannelSender methods = this.methodChannel;
        if (methods != null) {
            methods.setMethodCallHandler(this.methodHandler);
        }
        Log.i("BstSdkPlugin", "channels attached method=bst_sdk/methods events=bst_sdk/events handlerReady="
                + (this.methodHandler != null));
    }

    @Override
    public final void onDetachedFromEngine(PluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Log.i("BstSdkPlugin", "onDetachedFromEngine clearing channels and handlers");
        // The handlers are cleared first, so no new call or listen reaches helpers whose executor
        // is about to stop.
        MethodChannelSender methods = this.methodChannel;
        if (methods != null) {
            methods.setMethodCallHandler(null);
        }
        MethodChannelSender events = this.eventChannel;
        if (events != null) {
            events.setStreamHandler(null);
        }
        BstPluginHelper processor = this.methodHandler;
        if (processor != null) {
            Log.i("BstMethodCallHandler", "dispose processors");
            // The executor is reached through the helper's third field and then its fourth;
            // shutdownNow tries to stop running tasks and discards queued ones.
            BstPluginHelper photoProcessor = (BstPluginHelper) processor.third;
            Log.i("BstPhotoProcessor", "photo dispose executor shutdownNow");
            ((ExecutorService) photoProcessor.fourth).shutdownNow();
        }
        // Nulling lets a later attach start fresh, and because of the null checks a repeated
        // detach skips disposal.
        this.methodHandler = null;
        this.methodChannel = null;
        this.eventChannel = null;
    }
}
