// Stand-in for the web-view plug-in's (Pigeon) SslCertificate.DName message handlers.
package app.callback;

public final class SslCertificateDNameHandler extends CookieManagerHandler {
  private static final String[] OPERATIONS = {"getCName", "getDName", "getOName", "getUName"};

  public SslCertificateDNameHandler(CookieManagerApi api, int index) {
    super(api, OPERATIONS[index]);
  }
}
