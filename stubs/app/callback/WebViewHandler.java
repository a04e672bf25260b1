// Stand-in for the web-view plug-in's (Pigeon) WebView message handlers.
package app.callback;

public final class WebViewHandler extends CookieManagerHandler {
  private static final String[] OPERATIONS = {"pigeon_defaultConstructor", "setDownloadListener", "settings",
      "setWebChromeClient", "setBackgroundColor", "destroy", "loadData", "loadDataWithBaseUrl", "loadUrl", "postUrl",
      "getUrl", "goForward", "canGoBack", "canGoForward", "goBack", "reload", "clearCache", "evaluateJavascript",
      "getTitle", "setWebContentsDebuggingEnabled", "setWebViewClient", "addJavaScriptChannel",
      "removeJavaScriptChannel"};

  public WebViewHandler(CookieManagerApi api, int index) {
    super(api, OPERATIONS[index]);
  }
}
