// Stand-in for the web-view plug-in's (Pigeon) CookieManager message handlers and their Android calls; the base of the other proxy-API handlers.
package app.callback;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles one channel of an API: the message is [instance, arguments...]; the operation is called
 * on the instance and the reply is [result], or [error class, error, cause] when it fails. Constructors
 * (and instance, settings) add their object under Dart's identifier; a few operations differ on Android.
 */
public class CookieManagerHandler implements messaging.BasicMessageHandler<Object> {
  private static final String[] OPERATIONS = {"instance", "setCookie", "removeAllCookies", "setAcceptThirdPartyCookies", "getCookies"};
  /** Operations whose Android method has another name. */
  private static final Map<String, String> METHODS = Map.of("getCookies", "getCookie",
      "loadDataWithBaseUrl", "loadDataWithBaseURL", "removeJavaScriptChannel", "removeJavascriptInterface");
  private final CookieManagerApi api;
  private final String operation;

  public CookieManagerHandler(CookieManagerApi api, int index) {
    this(api, OPERATIONS[index]);
  }

  protected CookieManagerHandler(CookieManagerApi api, String operation) {
    this.api = api;
    this.operation = operation;
  }

  @Override
  public void onMessage(Object message, messaging.BasicReply<Object> reply) {
    List<?> args = (List<?>) message;
    ValueCallback<Object> done = result -> reply.reply(Collections.singletonList(result));
    try {
      Object result = call(args, done);
      if (result != done) {
        done.onReceiveValue(result);
      }
    } catch (Throwable e) {
      Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
      // Pigeon's own error wrapper appends the stack trace after the cause, but this stub sends
      // only the cause.
      reply.reply(Arrays.asList(error.getClass().getSimpleName(), error.toString(), "Cause: " + error.getCause()));
    }
  }

  /** Returns the result, or done when the operation answers later through it. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private Object call(List<?> args, ValueCallback done) throws Exception {
    Object instance = args.get(0);
    switch (operation) {
      case "instance":
        return add(CookieManager.getInstance(), instance);
      case "pigeon_defaultConstructor":
        return add(new WebView(api.registrar.context), instance);
      case "settings":
        return add(((WebView) instance).getSettings(), args.get(1));
      case "setWebContentsDebuggingEnabled":
        WebView.setWebContentsDebuggingEnabled((Boolean) instance);
        return null;
      case "removeAllCookies":
        ((CookieManager) instance).removeAllCookies(done);
        return done;
      case "evaluateJavascript":
        ((WebView) instance).evaluateJavascript((String) args.get(1), done);
        return done;
      case "addJavaScriptChannel": // The channel is named by its string form.
        ((WebView) instance).addJavascriptInterface(args.get(1), String.valueOf(args.get(1)));
        return null;
    }
    Object[] arguments = args.subList(1, args.size()).toArray();
    String name = METHODS.getOrDefault(operation, operation);
    // This stub dispatches by reflection to the first public method with the right name and
    // argument count, so overloads of equal arity are not told apart. The generated handlers call
    // each Android method directly.
    for (Method method : instance.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < arguments.length; i++) {
          if (arguments[i] instanceof Number && (types[i] == int.class || types[i] == long.class)) {
            arguments[i] = types[i] == int.class ? (Object) ((Number) arguments[i]).intValue() : ((Number) arguments[i]).longValue();
          }
        }
        return method.invoke(instance, arguments);
      }
    }
    throw new NoSuchMethodException(instance.getClass().getName() + "." + name);
  }

  private Object add(Object instance, Object identifier) {
    api.registrar.instanceManager.addDartCreatedInstance(instance, ((Number) identifier).longValue());
    return null;
  }
}
