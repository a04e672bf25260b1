/*
 * A Runnable that chooses one of several jobs by the int kind and reads its three untyped argument
 * slots differently for each job. Kinds 0 and 1 forward a WebViewClient event over a message
 * channel, but only when the client is registered with the instance manager. Kind 2 passes a
 * stream and a Metadata object to ExternalParser.extractMetadata. Kind 3 runs native photo
 * processing and starts a kind-4 watchdog thread; the two share an AtomicBoolean so that at most
 * one of them reports a result per task. Any other kind invokes a method on a plugin's channel.
 */
package app.callback;

import android.content.Context;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.caltevan.BstAlgo;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;

import bst.plugin.BstPluginHelper;
import app.webview.WebViewUtils;
import app.dispatch.ChannelHandler;
import app.diagnostics.DiagnosticLog;
import app.messages.MessageFactory;
import app.plugin.ChannelPlugin;
import registrar.ChannelCodecProvider;
import app.reply.ReplyHandler;
import app.result.ResultMapper;
import channels.MethodChannelSender;
import messaging.BinaryMessenger;
import messaging.MessageCodec;
import model.ErrorInfo;
import model.ImageResult;

/**
 * Each case casts the argument fields to the types it expects, so a task built with the wrong kind
 * fails with a ClassCastException.
 */
public final class CallbackTask implements Runnable {
  public final int kind;
  public final Object firstArg;
  public final Object secondArg;
  public final Object thirdArg;

  /**
   * The kind comes last here even though it is the field that decides how the three arguments are
   * read.
   */
  public CallbackTask(Object firstArg, Object secondArg, Object thirdArg, int kind) {
    this.kind = kind;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.thirdArg = thirdArg;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        // The slot goes to the ReplyHandler, which receives whatever reply comes back from the
        // channel.
        ResultSlot slot = new ResultSlot(2);
        WebViewHandle client = (WebViewHandle) this.firstArg;
        CookieManagerApi api = client.api;
        WebView view = (WebView) this.secondArg;
        ClientCertRequest request = (ClientCertRequest) thirdArg;
        ChannelCodecProvider provider = api.registrar;
        // An unregistered client sends no message at all; the only effect is a missing-instance
        // diagnostic.
        if (provider.instanceManager.containsInstance(client)) {
          MessageCodec codec = provider.getCodec();
          BinaryMessenger messenger = provider.messenger;
          (new BstPluginHelper(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)).writeValue(MessageFactory.buildArgs(client, view, request), new ReplyHandler(slot, 26));
        } else {
          DiagnosticLog.report("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
        }
        break;
      }
      case 1: {
        ResultSlot slot = new ResultSlot(2);
        WebViewHandle client = (WebViewHandle) this.firstArg;
        CookieManagerApi api = client.api;
        WebView webView = (WebView) this.secondArg;
        WebResourceRequest request = (WebResourceRequest) thirdArg;
        ChannelCodecProvider provider = api.registrar;
        // Same guard as kind 0, but for the requestLoading callback with reply tag 27.
        if (provider.instanceManager.containsInstance(client)) {
          MessageCodec codec = provider.getCodec();
          BinaryMessenger messenger = provider.messenger;
          (new BstPluginHelper(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)).writeValue(MessageFactory.buildArgs(client, webView, request), new ReplyHandler(slot, 27));
        } else {
          DiagnosticLog.report("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
        }
        break;
      }
      case 2:
        ExternalParser.extractMetadata((ExternalParser) this.firstArg, (InputStream) this.secondArg, (Metadata) thirdArg);
        break;
      case 3: {
        ImageResult request = (ImageResult) thirdArg;
        // Whichever thread first flips this flag from false to true owns the single report for
        // this task.
        AtomicBoolean timedOut = new AtomicBoolean(false);
        String taskId = (String) this.firstArg;
        BstPluginHelper helper = (BstPluginHelper) this.secondArg;
        // Watchdog reports a timeout if the native call never returns.
        CallbackTask watchdog = new CallbackTask(timedOut, helper, taskId, 4);
        Thread watchdogT = new Thread(watchdog, "bst-photo-watchdog");
        // As a daemon, the watchdog does not keep the process alive while it sleeps.
        watchdogT.setDaemon(true);
        watchdogT.start();

        BstAlgo algo = null;
        try {
          try {
            Object tertiary = helper.third;
            String beginMessage = "photo worker begin taskId=" + taskId + " thread=" + Thread.currentThread().getName();
            Log.i("BstPhotoProcessor", beginMessage);
            algo = new BstAlgo();
            Context context = (Context)helper.first;
            Collection inputPaths = request.imagePaths;
            String outputFile = request.resultPath;

            // The path collection is copied into a String array, and a ChannelHandler for this
            // task is passed in as the native callback.
            int nativeResult = algo.process(context, (String[])inputPaths.toArray(new String[0]), request.gesturePath, request.backgroundImagePath, request.electricKeyPath, request.quality, request.width, request.height, outputFile, new ChannelHandler(helper, taskId, 15), 0);
            // This early check only skips the logging; the compareAndSet below is still needed,
            // because the watchdog can fire between this check and the report.
            if (timedOut.get()) {
              String lateMessage = "photo already timed out, discarding late result taskId=" + taskId + " rawCode=" + nativeResult;
              Log.w("BstPhotoProcessor", lateMessage);
              algo.release();
              return;
            }

            String message = "photo native process returned taskId=" + taskId + " rawCode=" + nativeResult;
            Log.d("BstPhotoProcessor", message);
            algo.release();
            message = "photo algo released taskId=" + taskId;
            Log.d("BstPhotoProcessor", message);
            message = "photo nativeResult taskId=" + taskId + " rawCode=" + nativeResult + " output=" + WebViewUtils.describeFile(outputFile);
            Log.i("BstPhotoProcessor", message);
            // The watchdog may already have reported a timeout for this task.
            if (!timedOut.compareAndSet(false, true)) {
              message = "photo already timed out, discarding late result taskId=" + taskId;
              Log.w("BstPhotoProcessor", message);
              return;
            }

            // A non-zero code still counts as success when the output file was written.
            if (nativeResult != 0) {
              File outputFileObj = new File(outputFile);
              if (!outputFileObj.exists() || !outputFileObj.isFile()) {
                outputFile = null;
              }
            }

            ChannelHandler responder = (ChannelHandler)helper.second;
            if (outputFile != null) {
              if (nativeResult != 0) {
                message = "photo treating existing output as success taskId=" + taskId + " rawCode=" + nativeResult + " resolvedOutput=" + WebViewUtils.describeFile(outputFile);
                Log.w("BstPhotoProcessor", message);
              }

              responder.reportSuccess(taskId, outputFile);
              return;
            }

            responder.reportFailure(taskId, ResultMapper.fromCode(nativeResult));
          } catch (Throwable error) {
            if (algo != null) {
              algo.release();
            }
            if (timedOut.compareAndSet(false, true)) {
              Object tertiary = helper.third;
              String failedMessage = "photo worker failed taskId=" + taskId;
              Log.e("BstPhotoProcessor", failedMessage, error);
              ((ChannelHandler)helper.second).reportFailure(taskId, ResultMapper.fromThrowable(error));
            }
          }
        } finally {
          // The interrupt ends the watchdog's sleep, so it returns without reporting; this runs on
          // every exit path, including the early returns.
          watchdogT.interrupt();
        }

        return;
      }
      case 4: {
        try {
          // The 120000 ms sleep gives the native call two minutes before the watchdog steps in.
          Thread.sleep(120000L);
        } catch (InterruptedException ignored) {
          return;
        }

        // Reports a timeout only if the worker has not already claimed the flag; otherwise the
        // worker's result stands.
        if (((AtomicBoolean) this.firstArg).compareAndSet(false, true)) {
          BstPluginHelper helper = (BstPluginHelper) this.secondArg;
          Object tertiary = helper.third;
          String taskId = (String) thirdArg;
          String timeoutMessage = "photo processing timed out (possible native crash) taskId=" + taskId;
          Log.e("BstPhotoProcessor", timeoutMessage, null);
          ErrorInfo error = new ErrorInfo("processing_timeout", "Photo processing did not complete. The native SDK may have crashed.", "photo", null);
          ((ChannelHandler) helper.second).reportFailure(taskId, error);
        }

        return;
      }
      default: {
        // Any kind other than 0 through 4 lands here and is treated as a channel method call.
        ChannelPlugin src = (ChannelPlugin)this.firstArg;
        MethodChannelSender sender = src.sender;
        String methodName = (String)this.secondArg;
        // A null sender means the channel is closed, so the call is logged at level 3 instead of
        // being sent.
        if (sender != null) {
          sender.invokeMethod(methodName, (HashMap) thirdArg, null);
        } else {
          src.log("invokeMethodUIThread: tried to call method on closed channel: " + methodName, 3);
        }
      }
    }
  }
}
