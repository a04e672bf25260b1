/*
 * Checks four kinds of CallbackTask under Robolectric. Kinds 0 and 1 send web-view client
 * callbacks over an in-process messenger. Kind 5 invokes a method through a ChannelPlugin's
 * sender, and kind 2 runs an ExternalParser's metadata patterns over a stream. Failures are
 * observed only through the last log line under a tag, so each check reads lastLog right after the
 * call it concerns.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import app.plugin.ChannelPlugin;
import calls.MethodCall;
import channels.MethodChannelSender;
import messaging.InProcessMessenger;
import messaging.MessageCodec;
import messaging.StandardMethodCodec;
import registrar.ChannelCodecProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallbackTaskTest {
  /**
   * Prefix of the channel names the client callbacks use; the callback's method name is appended
   * to it.
   */
  private static final String CLIENT = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";
  private final InProcessMessenger messenger = new InProcessMessenger();
  private final InstanceManager instances = new InstanceManager();
  /**
   * The codec provider shares the messenger and instance manager, so decoding a message maps
   * identifiers back to the same objects, as the first assertEquals relies on.
   */
  private final ChannelCodecProvider registrar = new ChannelCodecProvider(messenger, instances, null);

  /**
   * ShadowLog keeps every entry of the test, so only the newest one for the tag is compared; an
   * empty history gives null.
   */
  private static String lastLog(String tag) {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
    return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
  }

  @Test
  public void clientCallbacksGoToTheirChannelsForKnownInstances() {
    WebViewHandle client = new WebViewHandle(new CookieManagerApi(registrar));
    instances.addHostCreatedInstance(client);
    MessageCodec<Object> codec = registrar.getCodec();
    AtomicReference<Object> received = new AtomicReference<>();
    messenger.peer.setMessageHandler(CLIENT + "onReceivedClientCertRequest", (message, reply) -> {
      received.set(codec.decodeMessage(message));
      reply.reply(codec.encodeMessage(Collections.emptyList()));
    });
    new CallbackTask(client, null, null, 0).run();
    // The client arrives as itself, followed by the two null arguments the task was built with.
    assertEquals(Arrays.asList(client, null, null), received.get());
    assertNull(lastLog("WebViewCallback"));

    // No Dart handler on requestLoading: the empty reply is a channel error.
    new CallbackTask(client, null, null, 1).run();
    assertEquals("channel-error: Unable to establish connection on channel: '" + CLIENT + "requestLoading'.", lastLog("WebViewCallback"));
    // A new request reaches Dart first as a WebResourceRequest with its URL, then by its identifier.
    AtomicReference<Object> announced = new AtomicReference<>();
    messenger.peer.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance", (message, reply) -> announced.set(codec.decodeMessage(message)));
    // This handler never replies; it copies the announcement so the assertion below can read the
    // URL from it.
    messenger.peer.setMessageHandler(CLIENT + "requestLoading", (message, reply) -> received.set(announced.get()));
    // A bare proxy returning null for a boolean method would throw NullPointerException on
    // unboxing, so those methods answer false.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("https://a/") : m.getReturnType() == boolean.class ? false : null);
    new CallbackTask(client, null, request, 1).run();
    // Index 1 of the announcement holds the request's URL text.
    assertEquals("https://a/", ((List<?>) received.get()).get(1));

    // This handle is never added to the instance manager, so both kinds log a missing-instance
    // error naming their callback.
    WebViewHandle unknown = new WebViewHandle(new CookieManagerApi(registrar));
    new CallbackTask(unknown, null, null, 0).run();
    assertEquals("missing-instance-error: Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", lastLog("WebViewCallback"));
    new CallbackTask(unknown, null, null, 1).run();
    assertEquals("missing-instance-error: Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", lastLog("WebViewCallback"));
  }

  @Test
  public void defaultKindInvokesOnOpenChannelAndLogsClosedOne() {
    AtomicReference<MethodCall> received = new AtomicReference<>();
    messenger.peer.setMessageHandler("plugin/methods", (message, reply) -> received.set(StandardMethodCodec.INSTANCE.decodeMethodCall(message)));
    ChannelPlugin plugin = new ChannelPlugin(new MethodChannelSender(messenger, "plugin/methods", 12));
    HashMap<String, Object> arguments = new HashMap<>();
    arguments.put("id", 7);
    // Kind 5 sends the method name and arguments unchanged over plugin/methods.
    new CallbackTask(plugin, "onScan", arguments, 5).run();
    assertEquals("onScan", received.get().method);
    assertEquals(arguments, received.get().arguments);

    // With no sender the channel counts as closed, and the call is only logged.
    plugin.sender = null;
    new CallbackTask(plugin, "onScan", arguments, 5).run();
    assertEquals("invokeMethodUIThread: tried to call method on closed channel: onScan", lastLog("ChannelPlugin"));
  }

  @Test
  public void metadataKindAppliesParserPatterns() {
    ExternalParser parser = new ExternalParser();
    Map<Pattern, String> patterns = new LinkedHashMap<>();
    patterns.put(Pattern.compile("^Duration: (.+)$"), "duration");
    // A null metadata name makes the pattern's first group the name and its second group the
    // value.
    patterns.put(Pattern.compile("^(\\w+)=(\\w+)$"), null);
    parser.setMetadataExtractionPatterns(patterns);
    Metadata metadata = new Metadata();
    // One line for each pattern, plus one line that matches neither.
    byte[] output = "Duration: 3.5 s\ncodec=h264\nunmatched line\n".getBytes(StandardCharsets.UTF_8);
    // Kind 2 feeds the stream's lines to the parser's patterns and writes the matches into
    // metadata.
    new CallbackTask(parser, new ByteArrayInputStream(output), metadata, 2).run();
    assertEquals("3.5 s", metadata.get("duration"));
    assertEquals("h264", metadata.get("codec"));
  }
}
