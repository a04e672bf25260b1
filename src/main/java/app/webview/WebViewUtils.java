/*
 * Provides static helpers for a WebView plugin, plus instance hooks for fonts and text codecs that
 * subclasses complete. The three setUp methods register one message channel per operation on a
 * BinaryMessenger for the CookieManager, SslCertificateDName and WebView APIs. Each channel gets a
 * handler built from the api and an integer, and all channels in one call share the same codec.
 * The other static helpers complete tasks from a status, format strings leniently, build one-line
 * diagnostic descriptions of files, tasks and image results, double a cipher block, and unwrap
 * reflection errors. The abstract members and the font helpers are instance methods, so they need
 * a concrete subclass.
 */
package app.webview;

import client.ResolvableApiException;

import connection.ConnectionListener;

import bst.plugin.BstPluginHelper;

import codecs.PigeonCodec;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

import app.callback.CookieManagerApi;
import app.callback.CookieManagerHandler;
import app.callback.SslCertificateDNameHandler;
import app.callback.WebViewHandler;
import app.callback.ResultSlot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import com.google.android.gms.common.api.Status;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Being abstract, the class is only instantiated through subclasses; the static helpers can be
 * called without an instance.
 */
public abstract class WebViewUtils {
    public static Method reflectMethod;
    public static long lastTime;
    public static boolean initialized;
    public static Method lookupMethod;
    public static Class reflectedClass;
    public static Method sdkMethod;
    public static Method fallbackMethod;
    public static SharedInstance instance;

    public WebViewUtils() {
        // The map is created but not kept.
        new ConcurrentHashMap<>();
    }

    public WebViewUtils(int i) {}

    /**
     * A statusCode of zero or below resolves the callback with result. A failure is set on
     * callback.task directly, not through the callback itself.
     */
    public static void completeWithStatus(Status status, Object result, tasks.ResultCallback callback) {
        // A positive status.statusCode takes the failure path. A non-null status.resolution makes that
        // failure a ResolvableApiException.
        if (status.statusCode > 0) {
            client.ApiException error = status.resolution != null ? new ResolvableApiException(status) : new client.ApiException(status);
            callback.task.setException(error);
        } else {
            callback.setResult(result);
        }
    }

    /**
     * Registers five CookieManager channels in a fixed order, each paired with a
     * CookieManagerHandler numbered 0 to 4 in that order. binaryMessenger must be non-null, but
     * api may be null.
     */
    public static void setUpCookieManager(BinaryMessenger binaryMessenger, CookieManagerApi api) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        registrar.ChannelCodecProvider provider;
        MessageCodec codec;
        // The registrar's codec is used only when both api and its registrar exist; otherwise a
        // fresh PigeonCodec(1) is built. Either way, every channel below shares this one codec.
        if (api != null && (provider = api.registrar) != null) {
            codec = provider.getCodec();
        } else {
            codec = new PigeonCodec(1);
        }

        // The full Pigeon channel name is the key the other side sends on. The integer given to
        // the handler is stored with the api, so each channel must keep its own number when
        // channels are reordered.
        BstPluginHelper instanceChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance", codec, null);
        if (api != null) {
            instanceChannel.fetchValue(new CookieManagerHandler(api, 0));
        } else {
            // With a null api, null is passed in place of a handler, and the channel is still
            // created.
            instanceChannel.fetchValue(null);
        }

        BstPluginHelper setCookieChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie", codec, null);
        if (api != null) {
            setCookieChannel.fetchValue(new CookieManagerHandler(api, 1));
        } else {
            setCookieChannel.fetchValue(null);
        }

        BstPluginHelper removeAllCookiesChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies", codec, null);
        if (api != null) {
            removeAllCookiesChannel.fetchValue(new CookieManagerHandler(api, 2));
        } else {
            removeAllCookiesChannel.fetchValue(null);
        }

        BstPluginHelper setAcceptThirdPartyCookiesChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies", codec, null);
        if (api != null) {
            setAcceptThirdPartyCookiesChannel.fetchValue(new CookieManagerHandler(api, 3));
        } else {
            setAcceptThirdPartyCookiesChannel.fetchValue(null);
        }

        BstPluginHelper getCookiesChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.getCookies", codec, null);
        if (api != null) {
            getCookiesChannel.fetchValue(new CookieManagerHandler(api, 4));
        } else {
            getCookiesChannel.fetchValue(null);
        }
    }

    /**
     * Registers the four SslCertificateDName name getters with SslCertificateDNameHandler numbers
     * 0 to 3, in registration order, using the same codec choice as the cookie setup.
     */
    public static void setUpSslCertificateDName(BinaryMessenger binaryMessenger, CookieManagerApi api) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        registrar.ChannelCodecProvider provider;
        MessageCodec codec;
        if (api != null && (provider = api.registrar) != null) {
            codec = provider.getCodec();
        } else {
            codec = new PigeonCodec(1);
        }

        BstPluginHelper getCNameChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getCName", codec, null);
        if (api != null) {
            getCNameChannel.fetchValue(new SslCertificateDNameHandler(api, 0));
        } else {
            getCNameChannel.fetchValue(null);
        }

        BstPluginHelper getDNameChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getDName", codec, null);
        if (api != null) {
            getDNameChannel.fetchValue(new SslCertificateDNameHandler(api, 1));
        } else {
            getDNameChannel.fetchValue(null);
        }

        BstPluginHelper getONameChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getOName", codec, null);
        if (api != null) {
            getONameChannel.fetchValue(new SslCertificateDNameHandler(api,  2));
        } else {
            getONameChannel.fetchValue(null);
        }

        BstPluginHelper getUNameChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getUName", codec, null);
        if (api != null) {
            getUNameChannel.fetchValue(new SslCertificateDNameHandler(api, 3));
        } else {
            getUNameChannel.fetchValue(null);
        }
    }

    /**
     * Registers every WebView channel with a WebViewHandler. Unlike the cookie and certificate
     * setups, the handler numbers do not follow registration order, so each channel name is bound
     * to the number written beside it.
     */
    public static void setUpWebView(BinaryMessenger binaryMessenger, CookieManagerApi api) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        registrar.ChannelCodecProvider provider;
        MessageCodec codec;
        if (api != null && (provider = api.registrar) != null) {
            codec = provider.getCodec();
        } else {
            codec = new PigeonCodec(1);
        }

        BstPluginHelper defaultConstructorChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_defaultConstructor", codec, null);
        if (api != null) {
            defaultConstructorChannel.fetchValue(new WebViewHandler(api, 0));
        } else {
            defaultConstructorChannel.fetchValue(null);
        }

        BstPluginHelper settingsChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.settings", codec, null);
        if (api != null) {
            settingsChannel.fetchValue(new WebViewHandler(api, 2));
        } else {
            settingsChannel.fetchValue(null);
        }

        BstPluginHelper loadDataChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadData", codec, null);
        if (api != null) {
            loadDataChannel.fetchValue(new WebViewHandler(api, 6));
        } else {
            loadDataChannel.fetchValue(null);
        }

        BstPluginHelper loadDataWithBaseUrlChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadDataWithBaseUrl", codec, null);
        if (api != null) {
            loadDataWithBaseUrlChannel.fetchValue(new WebViewHandler(api, 7));
        } else {
            loadDataWithBaseUrlChannel.fetchValue(null);
        }

        BstPluginHelper loadUrlChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadUrl", codec, null);
        if (api != null) {
            loadUrlChannel.fetchValue(new WebViewHandler(api, 8));
        } else {
            loadUrlChannel.fetchValue(null);
        }

        BstPluginHelper postUrlChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.postUrl", codec, null);
        if (api != null) {
            postUrlChannel.fetchValue(new WebViewHandler(api, 9));
        } else {
            postUrlChannel.fetchValue(null);
        }

        BstPluginHelper getUrlChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getUrl", codec, null);
        if (api != null) {
            getUrlChannel.fetchValue(new WebViewHandler(api, 10));
        } else {
            getUrlChannel.fetchValue(null);
        }

        BstPluginHelper canGoBackChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoBack", codec, null);
        if (api != null) {
            canGoBackChannel.fetchValue(new WebViewHandler(api, 12));
        } else {
            canGoBackChannel.fetchValue(null);
        }

        BstPluginHelper canGoForwardChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoForward", codec, null);
        if (api != null) {
            canGoForwardChannel.fetchValue(new WebViewHandler(api, 13));
        } else {
            canGoForwardChannel.fetchValue(null);
        }

        BstPluginHelper goBackChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goBack", codec, null);
        if (api != null) {
            goBackChannel.fetchValue(new WebViewHandler(api, 14));
        } else {
            goBackChannel.fetchValue(null);
        }

        BstPluginHelper goForwardChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goForward", codec, null);
        if (api != null) {
            // goForward is paired with 11, while canGoBack, canGoForward and goBack take 12, 13
            // and 14; renumbering any of them changes which handler number that channel carries.
            goForwardChannel.fetchValue(new WebViewHandler(api, 11));
        } else {
            goForwardChannel.fetchValue(null);
        }

        BstPluginHelper reloadChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.reload", codec, null);
        if (api != null) {
            reloadChannel.fetchValue(new WebViewHandler(api, 15));
        } else {
            reloadChannel.fetchValue(null);
        }

        BstPluginHelper clearCacheChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.clearCache", codec, null);
        if (api != null) {
            clearCacheChannel.fetchValue(new WebViewHandler(api, 16));
        } else {
            clearCacheChannel.fetchValue(null);
        }

        BstPluginHelper evaluateJavascriptChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.evaluateJavascript", codec, null);
        if (api != null) {
            evaluateJavascriptChannel.fetchValue(new WebViewHandler(api, 17));
        } else {
            evaluateJavascriptChannel.fetchValue(null);
        }

        BstPluginHelper getTitleChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getTitle", codec, null);
        if (api != null) {
            getTitleChannel.fetchValue(new WebViewHandler(api, 18));
        } else {
            getTitleChannel.fetchValue(null);
        }

        BstPluginHelper setWebContentsDebuggingEnabledChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebContentsDebuggingEnabled", codec, null);
        if (api != null) {
            setWebContentsDebuggingEnabledChannel.fetchValue(new WebViewHandler(api, 19));
        } else {
            setWebContentsDebuggingEnabledChannel.fetchValue(null);
        }

        BstPluginHelper setWebViewClientChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebViewClient", codec, null);
        if (api != null) {
            setWebViewClientChannel.fetchValue(new WebViewHandler(api, 20));
        } else {
            setWebViewClientChannel.fetchValue(null);
        }

        BstPluginHelper addJavaScriptChannelChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.addJavaScriptChannel", codec, null);
        if (api != null) {
            addJavaScriptChannelChannel.fetchValue(new WebViewHandler(api, 21));
        } else {
            addJavaScriptChannelChannel.fetchValue(null);
        }

        BstPluginHelper removeJavaScriptChannelChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.removeJavaScriptChannel", codec, null);
        if (api != null) {
            removeJavaScriptChannelChannel.fetchValue(new WebViewHandler(api, 22));
        } else {
            removeJavaScriptChannelChannel.fetchValue(null);
        }

        BstPluginHelper setDownloadListenerChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setDownloadListener", codec, null);
        if (api != null) {
            // setDownloadListener takes number 1, and the channels after it take 3, 4 and 5,
            // filling the gaps left by the earlier numbering.
            setDownloadListenerChannel.fetchValue(new WebViewHandler(api, 1));
        } else {
            setDownloadListenerChannel.fetchValue(null);
        }

        BstPluginHelper setWebChromeClientChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebChromeClient", codec, null);
        if (api != null) {
            setWebChromeClientChannel.fetchValue(new WebViewHandler(api, 3));
        } else {
            setWebChromeClientChannel.fetchValue(null);
        }

        BstPluginHelper setBackgroundColorChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setBackgroundColor", codec, null);
        if (api != null) {
            setBackgroundColorChannel.fetchValue(new WebViewHandler(api, 4));
        } else {
            setBackgroundColorChannel.fetchValue(null);
        }

        BstPluginHelper destroyChannel = new BstPluginHelper(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.destroy", codec, null);
        if (api != null) {
            destroyChannel.fetchValue(new WebViewHandler(api, 5));
        } else {
            destroyChannel.fetchValue(null);
        }
    }

    /**
     * Keeps at most the first 127 characters. For example, a 200-character string returns
     * characters 0 to 126, and a 127-character string returns unchanged. A null argument throws
     * NullPointerException on length().
     */
    public static String truncate(String originalString) {
        return originalString.length() <= 127 ? originalString : originalString.substring(0, 127);
    }

    /**
     * Replaces each %s in template with the next argument, in order. The first loop writes each
     * argument's string form back into the caller's args array, so the array holds Strings once
     * the call returns.
     */
    public static String lenientFormat(String template, Object... args) {
        int i = 0;
        while (i < args.length) {
            Object arg = args[i];
            // A null argument becomes the four-letter text null rather than throwing an error.
            String strValue = "null";
            if (arg != null) {
                try {
                    strValue = arg.toString();
                } catch (Exception e) {
                    String className = arg.getClass().getName();
                    String hexHash = Integer.toHexString(System.identityHashCode(arg));
                    StringBuilder sb = new StringBuilder(className.length() + 1 + String.valueOf(hexHash).length());
                    sb.append(className);
                    sb.append("@");
                    sb.append(hexHash);
                    String identityString = sb.toString();
                    // The warning is logged under the Guava Strings logger name and source, so log
                    // filters set for that name also catch it.
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identityString), e);
                    String exceptionClassName = e.getClass().getName();
                    StringBuilder replacement = new StringBuilder(identityString.length() + 8 + exceptionClassName.length() + 1);
                    replacement.append("<");
                    replacement.append(identityString);
                    replacement.append(" threw ");
                    replacement.append(exceptionClassName);
                    replacement.append(">");
                    // The replacement text has the form <Class@hash threw ExceptionClass>, with
                    // both class names fully qualified.
                    strValue = replacement.toString();
                }
            }
            args[i] = strValue;
            i++;
        }
        // The capacity only presizes the buffer, allowing 16 characters per argument; longer
        // values just grow it.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int templateStart = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            // The search resumes after the last consumed placeholder, so a %s inside a substituted
            // argument is never expanded again.
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            // The index advances past the two characters of %s before the next search.
            templateStart = placeholderStart + 2;
            argIndex++;
        }
        // The rest of the template is copied verbatim. Unmatched placeholders remain as literal
        // %s: lenientFormat("%s-%s", "x") returns x-%s, while lenientFormat("a %s", 1, 2) returns
        // "a 1 [2]".
        builder.append(template, templateStart, template.length());
        // Arguments without a matching %s are appended in brackets.
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int k = argIndex + 1; k < args.length; k++) {
                builder.append(", ");
                builder.append(args[k]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Attaches exception to throwable as suppressed. Both arguments must be non-null, and any
     * failure, including a null check, escapes unchecked through rethrow.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(throwable, "<this>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            // The same object is skipped, because Throwable.addSuppressed rejects self-suppression
            // with IllegalArgumentException.
            if (throwable != exception) {
                Integer sdkInt = platform.SdkVersionHolder.sdkVersion;
                // Below SDK 19 the cached reflective method is used, and nothing happens if it is
                // absent. An unknown (null) SDK version takes the direct call.
                if (sdkInt != null && sdkInt < 19) {
                    Method method = reflection.SuppressedMethodHolder.method;
                    if (method != null) {
                        method.invoke(throwable, exception);
                    }
                } else {
                    throwable.addSuppressed(exception);
                }
            }
        } catch (Throwable e) {
            // Rethrows the exact throwable, even a checked one, without wrapping it.
            throw rethrow(e);
        }
    }

    public static String formatValue(Object value, String label) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        // Example: formatValue(5, "count") returns "count value: 5". A null value is rejected before
        // formatting.
        return label + " value: " + value;
    }

    // Doubles a 16-byte block in GF(2^128): shift left by one bit, reduce with 0x87.
    public static byte[] doubleBlock(byte[] value) {
        if (value.length != 16) {
            throw new IllegalArgumentException("value must be a block.");
        }
        // A new array is returned, so the input block is left unchanged.
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The mask keeps the shifted byte's low bit clear, ready for the carry from the next
            // byte.
            byte shifted = (byte) ((value[i] << 1) & 254);
            result[i] = shifted;
            if (i < 15) {
                // The top bit of the following byte becomes this byte's low bit, so the 16 bytes
                // shift as one 128-bit big-endian value.
                result[i] = (byte) (shifted | ((byte) ((value[i + 1] >> 7) & 1)));
            }
        }
        // value[0] is sign-extended, so >> 7 yields 0 or -1, and & 135 yields 0 or 0x87. Example:
        // a block of 0x80 followed by fifteen zero bytes doubles to fifteen zero bytes followed by
        // 0x87.
        result[15] = (byte) (((byte) ((value[0] >> 7) & 135)) ^ result[15]);
        return result;
    }

    /**
     * Builds a single-line summary of a task, with the output file described inside braces.
     * taskInfo and its type are dereferenced, so a null for either throws an error, while a null
     * error prints <null>.
     */
    public static String describeTask(model.TaskInfo taskInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("taskId=");
        sb.append(taskInfo.taskId);
        sb.append(", type=");
        sb.append(taskInfo.type.label);
        sb.append(", stage=");
        sb.append(taskInfo.stage);
        sb.append(", progress=");
        sb.append(taskInfo.progress);
        sb.append(", output={");
        sb.append(describeFile(taskInfo.outputPath));
        sb.append("}, error=");
        model.ErrorInfo errorInfo = taskInfo.error;
        sb.append(errorInfo != null ? errorInfo.describe() : "<null>");
        return sb.toString();
    }

    /**
     * Describes a path and its file state on disk. The call never throws for a missing file,
     * because each property is queried separately.
     */
    public static String describeFile(String path) {
        if (path == null) {
            // A null path short-circuits, and no File is created.
            return "path=<null>";
        }
        File file = new File(path);
        StringBuilder sb = new StringBuilder();
        sb.append("path=");
        sb.append(path);
        sb.append(", exists=");
        sb.append(file.exists());
        sb.append(", isFile=");
        sb.append(file.isFile());
        sb.append(", size=");
        // The size is -1 when the file does not exist. For example, a missing /tmp/x gives
        // exists=false, isFile=false, size=-1, parent=/tmp.
        sb.append(file.exists() ? file.length() : -1L);
        sb.append(", parent=");
        String parent = file.getParent();
        sb.append(parent == null ? "<none>" : parent);
        return sb.toString();
    }

    /**
     * Summarizes an image result on one line. Each labelled brace block holds the describeFile
     * output for the path field appended right after its label.
     */
    public static String describeImageResult(model.ImageResult imageResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("images=");
        // The image paths are joined as [a, b, ...], with a limit of -1 so no entry is cut. Each
        // element passes through the ResultSlot(4) transform before joining.
        sb.append(kotlin.collections.CollectionsKt.joinToString(imageResult.imagePaths, ", ", "[", "]", -1, "...", new ResultSlot(4)));
        sb.append(", meta={");
        sb.append(describeFile(imageResult.gesturePath));
        sb.append("}, gyro={");
        sb.append(describeFile(imageResult.backgroundImagePath));
        sb.append("}, json={");
        sb.append(describeFile(imageResult.electricKeyPath));
        sb.append("}, output={");
        sb.append(describeFile(imageResult.resultPath));
        sb.append("}, width=");
        sb.append(imageResult.width);
        sb.append(", height=");
        sb.append(imageResult.height);
        sb.append(", quality=");
        sb.append(imageResult.quality);
        return sb.toString();
    }

    // Obtains the provider factory from the WebView's support library glue by reflection.
    public static InvocationHandler createProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Reaches the provider factory through the WebView's own class loader, since the glue
        // class is not on the app's class path. Lookup and invocation failures propagate as the
        // declared checked exceptions.
        ClassLoader loader = WebView.getWebViewClassLoader();
        // Passing false loads the class without running its static initializers.
        Class<?> clazz = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader);
        Method method = clazz.getDeclaredMethod("createWebViewProviderFactory", new Class[0]);
        // The null receiver invokes a static no-argument method. A result that is not an
        // InvocationHandler throws ClassCastException at the cast.
        return (InvocationHandler) method.invoke(null, new Object[0]);
    }

    /**
     * Looks up a registered keyset entry by exact name and wraps it in a new KeysetHandle. An
     * unknown name throws GeneralSecurityException, which carries the name.
     */
    public static keyset.KeysetHandle getKeyByName(String keyName) throws GeneralSecurityException {
        keyset.KeysetEntry entry;
        keyregistry.KeysetRegistry registry = keyregistry.KeysetRegistry.instance;
        // The containsKey check and the get both run under the registry's lock, so no other
        // registry call that also synchronizes on it can remove the entry between the two.
        synchronized (registry) {
            if (registry.entries.containsKey(keyName)) {
                entry = registry.entries.get(keyName);
            } else {
                throw new GeneralSecurityException("Name " + keyName + " does not exist");
            }
        }
        // The handle is built outside the lock, so only the map access is serialized.
        keyset.KeysetHandle handle = new keyset.KeysetHandle(entry, 2);
        return handle;
    }

    /**
     * Turns a failed reflective call into either an unchecked throw or a log line. An
     * InvocationTargetException is unwrapped: a RuntimeException cause is rethrown as is, and any
     * other cause is wrapped in a RuntimeException.
     */
    public static void handleReflectionError(String methodName, Exception e) {
        if (e instanceof InvocationTargetException) {
            Throwable target = e.getCause();
            if (target instanceof RuntimeException) {
                throw (RuntimeException) target;
            } else {
                throw new RuntimeException(target);
            }
        } else {
            // Any other exception, such as a missing method or an access error, is logged at
            // verbose level under the Trace tag and swallowed, so the caller carries on.
            Log.v("Trace", "Unable to call " + methodName + " via reflection", e);
        }
    }

    /**
     * Reports whether the app's own manifest requests permissionName. This checks the requested
     * permissions, not whether they are granted.
     */
    public static boolean hasPermission(Context ctx, String permissionName) {
        try {
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            // Before API 33 (TIRAMISU), the int-flag overload of getPackageInfo is used; from API
            // 33 on, the flags-object overload is used.
            PackageInfo pkgInfo = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    ? pm.getPackageInfo(packageName, 4096)
                    : pm.getPackageInfo(packageName, compat.PermissionFlags.packageInfoFlags());
            String[] permissions = pkgInfo.requestedPermissions;
            if (permissions != null) {
                for (String perm : permissions) {
                    // The match is exact and case-sensitive against each requested name. A package
                    // requesting no permissions has a null array and returns false.
                    if (perm.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as an unknown package, is printed and read as no permission.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Both callback objects are cast to ConnectionListener, so arguments that don't implement it
     * throw ClassCastException before buildClient runs.
     */
    public client.ApiClient buildClientWithCallbacks(Context context, Looper looper, clientconfig.ClientSettings clientSettings, Object settings, client.ConnectionCallbacks callbacks, client.ConnectionFailedListener listener) {
        return buildClient(context, looper, clientSettings, settings, (ConnectionListener) callbacks, (ConnectionListener) listener);
    }

    public client.ApiClient buildClient(Context context, Looper looper, clientconfig.ClientSettings clientSettings, Object settings, ConnectionListener callbacks, ConnectionListener listener) {
        // Unless a subclass overrides this method, every client build, including through
        // buildClientWithCallbacks, ends in UnsupportedOperationException.
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The abstract members from here on have no body in this class, and each concrete subclass
     * supplies them.
     */
    public abstract boolean supportsPair(future.Request request, future.Response response);

    public abstract boolean supportsTriple(future.Request request, Object expect, Object update);

    public abstract boolean supportsFull(future.Request request, future.Listener listener, future.Listener listener2);

    public abstract Object createState();

    public abstract Typeface createTypeface(Context context, fontfamily.FontFile fontFile, Resources resources, int style);

    public abstract Typeface createFromFontInfo(Context context, fontinfo.FontInfo[] fonts, int style);

    /**
     * Subclasses that support this path override it; this base version always throws
     * IllegalStateException.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List list, int style) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Copies the font resource to a temporary file and loads the Typeface from it. This returns
     * null when no temp file is available, when the copy reports failure, or when any
     * RuntimeException occurs.
     */
    public Typeface createFromResourcesFontFile(Context context, Resources resources, int resourceId, String path, int style) {
        File tmpFile = fontfile.FontFileCache.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (fontfile.FontFileCache.copyToFile(tmpFile, resources, resourceId)) {
                return Typeface.createFromFile(tmpFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temp file is deleted on every path once obtained, including after a successful
            // load, so nothing is left on disk.
            tmpFile.delete();
        }
    }

    public abstract String decode(byte[] bytes, int index, int size) throws InvalidProtocolBufferException;

    public abstract int writeBytes(String input, byte[] output, int offset, int length);

    // Picks the font closest to the requested weight (bold or not) and italic style.
    public fontinfo.FontInfo findBestMatch(fontinfo.FontInfo[] fonts, int style) {
        // Bit 1 of style selects weight 700 over 400, and bit 2 requests italic; style 3 asks for
        // bold italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        fontinfo.FontInfo bestMatch = null;
        int bestScore = Integer.MAX_VALUE;
        for (fontinfo.FontInfo font : fonts) {
            // Weight distance is doubled, so any weight difference outweighs an italic mismatch.
            // For style 3, a non-italic 700 font scores 1, while an italic 400 font scores 600, so
            // the first wins.
            int score = (Math.abs(font.weight - targetWeight) * 2) + (font.italic == targetItalic ? 0 : 1);
            // The strict comparison keeps the earliest font on a tie in score.
            if (bestMatch == null || bestScore > score) {
                bestMatch = font;
                bestScore = score;
            }
        }
        // An empty array returns null, and a null array throws when the loop starts.
        return bestMatch;
    }

    public abstract void registerListener(future.Listener listener, future.Listener next);

    public abstract void attachThread(future.Listener listener, Thread thread);

    public abstract WebViewUtils named(String name, function.CodecTag locale);
}
