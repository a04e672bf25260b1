// Stand-in for the web-view plug-in's (Pigeon) CookieManager message handlers; the base of the other proxy-API handlers.
package app.callback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Handles one channel of an API: the message is [instance, arguments...]; the operation is called
 * on the instance and the reply is [result], or [error class, error, cause] when it fails.
 */
public class CookieManagerHandler implements T1.b_2<Object> {
  private static final String[] OPERATIONS = {"instance", "setCookie", "removeAllCookies", "setAcceptThirdPartyCookies", "getCookies"};
  private final String operation;

  public CookieManagerHandler(CookieManagerApi api, int index) {
    this(OPERATIONS[index]);
  }

  protected CookieManagerHandler(String operation) {
    this.operation = operation;
  }

  @Override
  public void onMessage(Object message, T1.c_2<Object> reply) {
    List<?> args = (List<?>) message;
    try {
      reply.reply(Collections.singletonList(call(args.get(0), args.subList(1, args.size()).toArray())));
    } catch (Throwable e) {
      Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
      reply.reply(Arrays.asList(error.getClass().getSimpleName(), error.toString(), "Cause: " + error.getCause()));
    }
  }

  private Object call(Object instance, Object[] arguments) throws Exception {
    for (Method method : instance.getClass().getMethods()) {
      if (method.getName().equals(operation) && method.getParameterCount() == arguments.length) {
        return method.invoke(instance, arguments);
      }
    }
    throw new NoSuchMethodException(instance.getClass().getName() + "." + operation);
  }
}
