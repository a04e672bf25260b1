/*
 * Exercises WebViewUtils helpers under Robolectric, from permission and key lookup to channel
 * wiring, font loading, lenient text formatting, throwable handling and Play services status
 * completion. The channel test joins an InProcessMessenger, an InstanceManager and a
 * ChannelCodecProvider, so that a message sent from the messenger's peer is decoded, dispatched to
 * CookieManagerApi and answered. The send helper reads that answer as soon as send returns.
 * Instance-method tests use the inert subclass from utils(), and the rest need only the
 * application context.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.http.SslCertificate;
import android.os.Looper;
import android.webkit.WebView;

import app.callback.CookieManagerApi;
import app.callback.InstanceManager;
import client.ApiException;
import client.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import fontinfo.FontInfo;
import messaging.InProcessMessenger;
import messaging.MessageCodec;
import registrar.ChannelCodecProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {
    /**
     * Prefix shared by every channel name; the tests append the API name and the method name.
     */
    private static final String PIGEON = "dev.flutter.pigeon.webview_flutter_android.";
    private final Context context = RuntimeEnvironment.getApplication();

    /** WebViewUtils has no subclass in the project; only the implemented instance methods are used. */
    private static WebViewUtils utils() {
        // Each override returns a neutral value (false, null, 0 or this), so a concrete instance
        // exists for calling findBestMatch, createFromResourcesFontFile and
        // buildClientWithCallbacks.
        return new WebViewUtils() {
            public boolean supportsPair(future.Request request, future.Response response) { return false; }
            public boolean supportsTriple(future.Request request, Object expect, Object update) { return false; }
            public boolean supportsFull(future.Request request, future.Listener a, future.Listener b) { return false; }
            public Object createState() { return null; }
            public Typeface createTypeface(Context c, fontfamily.FontFile f, Resources r, int style) { return null; }
            public Typeface createFromFontInfo(Context c, FontInfo[] fonts, int style) { return null; }
            public String decode(byte[] bytes, int index, int size) { return null; }
            public int writeBytes(String input, byte[] output, int offset, int length) { return 0; }
            public void registerListener(future.Listener listener, future.Listener next) { }
            public void attachThread(future.Listener listener, Thread thread) { }
            public WebViewUtils named(String name, function.CodecTag locale) { return this; }
        };
    }

    @Test
    public void hasPermissionReadsRequestedPermissions() {
        // Only the exact permission string requested by the test application matches. The lookup
        // is case-sensitive, and a permission that is not requested gives false.
        assertTrue(WebViewUtils.hasPermission(context, "android.permission.CAMERA"));
        assertFalse(WebViewUtils.hasPermission(context, "android.permission.camera"));
        assertFalse(WebViewUtils.hasPermission(context, "android.permission.RECORD_AUDIO"));
        // A package name the package manager does not know must give false rather than throw.
        Context unknownPackage = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        assertFalse(WebViewUtils.hasPermission(unknownPackage, "android.permission.CAMERA"));
    }

    @Test
    public void doubleBlockAndKeyLookup() throws Exception {
        // Doubling shifts the 16-byte block left by one bit. 0x80,0x81 becomes 0x01,0x02 because
        // the top bit of byte 1 carries into byte 0. The bit shifted out of byte 0 is what makes
        // byte 15 non-zero.
        byte[] block = new byte[16];
        block[0] = (byte) 0x80;
        block[1] = (byte) 0x81;
        byte[] doubled = WebViewUtils.doubleBlock(block);
        assertEquals(0x01, doubled[0]);
        assertEquals(0x02, doubled[1]);
        assertEquals((byte) 0x87, doubled[15]);
        try {
            // Any length other than 16 is rejected with IllegalArgumentException.
            WebViewUtils.doubleBlock(new byte[15]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("value must be a block.", e.getMessage());
        }

        keyset.KeysetEntry entry = new keyset.KeysetEntry();
        // The registry is seeded directly, so the lookup returns a wrapper around this exact
        // entry. An unknown name throws GeneralSecurityException naming it.
        keyregistry.KeysetRegistry.instance.entries.put("AES128_GCM", entry);
        assertSame(entry, WebViewUtils.getKeyByName("AES128_GCM").entry);
        try {
            WebViewUtils.getKeyByName("NO_SUCH_KEY");
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("Name NO_SUCH_KEY does not exist", e.getMessage());
        }
    }

    @Test
    public void setUpRegistersAndClearsChannelHandlers() throws Exception {
        InProcessMessenger messenger = new InProcessMessenger();
        InstanceManager instances = new InstanceManager();
        ChannelCodecProvider registrar = new ChannelCodecProvider(messenger, instances, context);
        CookieManagerApi api = new CookieManagerApi(registrar);
        // Passing an api installs handlers on every channel of the three groups; passing null at
        // the end removes them again.
        WebViewUtils.setUpCookieManager(messenger, api);
        WebViewUtils.setUpSslCertificateDName(messenger, api);
        WebViewUtils.setUpWebView(messenger, api);

        // A host-created DName is registered so that the codec can encode it as an instance
        // reference inside message arguments.
        SslCertificate.DName name = new SslCertificate("CN=camera,O=bellafen", "CN=ca", (java.util.Date) null, null).getIssuedTo();
        instances.addHostCreatedInstance(name);
        MessageCodec<Object> codec = registrar.getCodec();
        List<String> channels = Arrays.asList(PIGEON + "CookieManager.getCookies", PIGEON + "SslCertificateDName.getCName",
                PIGEON + "SslCertificateDName.getOName", PIGEON + "WebView.setDownloadListener", PIGEON + "WebView.destroy");
        for (String channel : channels) {
            // Every registered channel must answer with a non-null buffer.
            assertNotNull(channel, send(messenger, channel, codec.encodeMessage(Collections.singletonList(name))));
        }
        // getCName answers with the issued-to common name, wrapped in a one-element list.
        assertEquals(Collections.singletonList("camera"), codec.decodeMessage(send(messenger, PIGEON + "SslCertificateDName.getCName", codec.encodeMessage(Collections.singletonList(name)))));

        // Dart creates a web view and a cookie manager under its own identifiers, then uses them.
        java.util.function.BiFunction<String, List<?>, Object> call = (op, args) -> codec.decodeMessage(send(messenger, PIGEON + op, codec.encodeMessage(args)));
        // The caller chooses identifiers 1, 2 and 3. Each constructor-like call registers the new
        // object under its identifier in instances, where the test then fetches it.
        call.apply("WebView.pigeon_defaultConstructor", Arrays.asList(1));
        WebView view = (WebView) instances.getInstance(1);
        call.apply("WebView.settings", Arrays.asList(view, 2));
        // settings must register the view's own WebSettings object under identifier 2, as
        // assertSame requires.
        assertSame(view.getSettings(), instances.getInstance(2));
        call.apply("WebView.loadDataWithBaseUrl", Arrays.asList(view, "https://a/", "<p>", "text/html", null, null));
        // Robolectric's shadow records the last loadDataWithBaseURL call, which shows that the
        // arguments reached the real WebView.
        assertEquals("<p>", org.robolectric.Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data);
        call.apply("WebView.loadUrl", Arrays.asList(view, "https://b/", Collections.emptyMap()));
        // Replies are one-element lists. getUrl reflects the preceding loadUrl, and
        // removeAllCookies answers true.
        assertEquals(Collections.singletonList("https://b/"), call.apply("WebView.getUrl", Arrays.asList(view)));
        call.apply("CookieManager.instance", Arrays.asList(3));
        Object cookies = instances.getInstance(3);
        call.apply("CookieManager.setCookie", Arrays.asList(cookies, "https://b/", "k=v"));
        assertEquals(Collections.singletonList("k=v"), call.apply("CookieManager.getCookies", Arrays.asList(cookies, "https://b/")));
        assertEquals(Collections.singletonList(true), call.apply("CookieManager.removeAllCookies", Arrays.asList(cookies)));

        // With no handler left, every channel must get a null reply.
        WebViewUtils.setUpCookieManager(messenger, null);
        WebViewUtils.setUpSslCertificateDName(messenger, null);
        WebViewUtils.setUpWebView(messenger, null);
        for (String channel : channels) {
            assertNull(channel, send(messenger, channel, codec.encodeMessage(Collections.singletonList(name))));
        }
    }

    /**
     * Reads the reply straight after send, so it relies on the peer invoking the reply callback
     * before send returns. A deferred reply would leave the result null.
     */
    private static ByteBuffer send(InProcessMessenger messenger, String channel, ByteBuffer message) {
        AtomicReference<ByteBuffer> reply = new AtomicReference<>();
        messenger.peer.send(channel, message, reply::set);
        return reply.get();
    }

    @Test
    public void fontsMatchAndLoad() {
        // Weight and italic pairs. NORMAL must pick 400 upright, BOLD must pick 700 upright, and
        // BOLD_ITALIC must pick the exact 700 italic over the 600 italic listed before it.
        FontInfo regular = new FontInfo(400, false);
        FontInfo bold = new FontInfo(700, false);
        FontInfo boldItalic = new FontInfo(700, true);
        FontInfo semiBoldItalic = new FontInfo(600, true);
        FontInfo[] fonts = {regular, bold, semiBoldItalic, boldItalic};
        WebViewUtils utils = utils();
        assertSame(regular, utils.findBestMatch(fonts, Typeface.NORMAL));
        assertSame(bold, utils.findBestMatch(fonts, Typeface.BOLD));
        assertSame(boldItalic, utils.findBestMatch(fonts, Typeface.BOLD_ITALIC));
        // Between two equally good candidates, the first in the array wins.
        assertSame(regular, utils.findBestMatch(new FontInfo[] {regular, new FontInfo(400, false)}, Typeface.NORMAL));
        assertNull(utils.findBestMatch(new FontInfo[0], Typeface.NORMAL));

        Resources resources = context.getResources();
        int fontId = resources.getIdentifier("dejavu_sans_mono_oblique", "font", context.getPackageName());
        // Loads a font resource by id. An unknown id must give null instead of throwing, and no
        // temporary .font files may remain in the cache directory afterwards.
        assertNotNull(utils.createFromResourcesFontFile(context, resources, fontId, "res/font/dejavu_sans_mono_oblique.ttf", Typeface.ITALIC));
        assertNull(utils.createFromResourcesFontFile(context, resources, 0x7f0fffff, "res/font/missing.ttf", Typeface.NORMAL));
        assertEquals(0, context.getCacheDir().list((dir, file) -> file.startsWith(".font")).length);
    }

    @Test
    public void textAndThrowableHelpers() throws Exception {
        // A placeholder without an argument stays literally in the output. Here two arguments fill
        // the first two of three %s slots.
        assertEquals("1 + 2 = %s", WebViewUtils.lenientFormat("%s + %s = %s", 1, 2));
        // Arguments beyond the placeholders are appended in square brackets, with null written as
        // null.
        assertEquals("a [1, null]", WebViewUtils.lenientFormat("a", 1, null));
        Object bad = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        String identity = bad.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(bad));
        // A toString that throws is replaced by the class name, the identity hash in hex and the
        // thrown exception's class.
        assertEquals("<" + identity + " threw java.lang.IllegalStateException>", WebViewUtils.lenientFormat("%s", bad));
        char[] longText = new char[200];
        Arrays.fill(longText, 'x');
        // Text longer than the limit is cut to 127 characters.
        assertEquals(127, WebViewUtils.truncate(new String(longText)).length());
        assertEquals("count value: 5", WebViewUtils.formatValue(5, "count"));

        Exception main = new Exception("main");
        Exception other = new Exception("other");
        // Adding a throwable to itself is ignored, so only other is recorded. A null primary
        // throws NullPointerException.
        WebViewUtils.addSuppressed(main, other);
        WebViewUtils.addSuppressed(main, main);
        assertArrayEquals(new Throwable[] {other}, main.getSuppressed());
        try {
            WebViewUtils.addSuppressed(null, other);
            fail();
        } catch (NullPointerException expected) {
        }

        IllegalStateException cause = new IllegalStateException("inside");
        try {
            // An unchecked cause of InvocationTargetException is rethrown as-is. A checked cause
            // is wrapped in a RuntimeException. Other reflection failures are only logged under
            // the Trace tag.
            WebViewUtils.handleReflectionError("m", new InvocationTargetException(cause));
            fail();
        } catch (IllegalStateException e) {
            assertSame(cause, e);
        }
        IOException checked = new IOException("io");
        try {
            WebViewUtils.handleReflectionError("m", new InvocationTargetException(checked));
            fail();
        } catch (RuntimeException e) {
            assertSame(checked, e.getCause());
        }
        WebViewUtils.handleReflectionError("lookup", new NoSuchMethodException());
        assertEquals("Unable to call lookup via reflection", ShadowLog.getLogsForTag("Trace").get(0).msg);
    }

    @Test
    public void playServicesAndWebViewProvider() throws Throwable {
        tasks.ResultCallback done = new tasks.ResultCallback();
        // Status code 0 completes the task with the given result. Code 8 fails it with
        // ApiException. A status carrying a resolution object, here with code 6, fails it with
        // ResolvableApiException.
        WebViewUtils.completeWithStatus(new Status(0, null), "ok", done);
        assertEquals("ok", done.task.result);
        tasks.ResultCallback failed = new tasks.ResultCallback();
        WebViewUtils.completeWithStatus(new Status(8, null), "ok", failed);
        assertEquals(ApiException.class, failed.task.exception.getClass());
        tasks.ResultCallback resolvable = new tasks.ResultCallback();
        WebViewUtils.completeWithStatus(new Status(6, new Object()), "ok", resolvable);
        assertTrue(resolvable.task.exception instanceof ResolvableApiException);

        WebViewUtils utils = utils();
        try {
            // An object that is only a ConnectionCallbacks fails with ClassCastException. One
            // implementing all three interfaces passes the casts and reaches buildClient, which
            // throws UnsupportedOperationException here.
            utils.buildClientWithCallbacks(context, Looper.getMainLooper(), null, null, new client.ConnectionCallbacks() { }, null);
            fail();
        } catch (ClassCastException expected) {
        }
        class Callbacks implements client.ConnectionCallbacks, client.ConnectionFailedListener, connection.ConnectionListener { }
        try {
            utils.buildClientWithCallbacks(context, Looper.getMainLooper(), null, null, new Callbacks(), new Callbacks());
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("buildClient must be implemented", e.getMessage());
        }

        assertNotNull(WebViewUtils.createProviderFactory());
    }
}
