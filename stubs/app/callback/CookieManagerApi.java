// Stand-in for the web-view plug-in's (Pigeon) proxy API classes (cookie manager, SSL certificate names, web view), merged.
package app.callback;

import registrar.ChannelCodecProvider;

public class CookieManagerApi {
  public final ChannelCodecProvider registrar;

  public CookieManagerApi(ChannelCodecProvider registrar) {
    this.registrar = registrar;
  }
}
