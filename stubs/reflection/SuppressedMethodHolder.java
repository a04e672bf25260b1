// Stand-in for the Kotlin runtime's (internal) holder of Throwable.addSuppressed found by reflection (null when absent).
package reflection;

import java.lang.reflect.Method;

public final class SuppressedMethodHolder {
    public static final Method method = find();

    private SuppressedMethodHolder() {}

    private static Method find() {
        for (Method m : Throwable.class.getMethods()) {
            if (m.getName().equals("addSuppressed") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Throwable.class) {
                return m;
            }
        }
        return null;
    }
}
