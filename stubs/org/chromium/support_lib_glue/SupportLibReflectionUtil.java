// Stand-in for the web-view provider's (a host) support-library glue: a provider factory with no optional features.
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;

public final class SupportLibReflectionUtil {
    private SupportLibReflectionUtil() {}

    /** The factory answers getSupportedFeatures (none); the provider offers nothing else. */
    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> {
            if (method.getName().equals("getSupportedFeatures")) {
                return new String[0];
            }
            throw new UnsupportedOperationException(method.getName() + " is not offered by this web-view provider");
        };
    }
}
