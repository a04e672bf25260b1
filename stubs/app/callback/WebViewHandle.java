// Stand-in for the web-view plug-in's WebViewClient implementation, which calls back to Dart through its API.
package app.callback;

public class WebViewHandle {
  public final CookieManagerApi api;

  public WebViewHandle(CookieManagerApi api) {
    this.api = api;
  }
}
