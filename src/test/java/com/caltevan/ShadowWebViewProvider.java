// Stands in for the device's web-view provider (a host): it loads its support-library glue with its own class loader.
package com.caltevan;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewProvider extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return org.chromium.support_lib_glue.SupportLibReflectionUtil.class.getClassLoader();
    }
}
