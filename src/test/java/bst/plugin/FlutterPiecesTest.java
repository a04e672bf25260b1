/*
 * Exercises three uses of BstPluginHelper against Flutter-style pieces. The first is a basic
 * message channel across an InProcessMessenger pair, with one helper on each side so that replies
 * come back before writeValue returns. The second builds a SpannableString from a value with
 * attribute, URL and locale spans. The third covers the native library loader's file location and
 * its debug logging, which stays silent until a logger is set.
 */
package bst.plugin;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;

import io.flutter.view.LocaleStringAttribute;
import io.flutter.view.StringAttribute;
import messaging.InProcessMessenger;
import messaging.StandardMessageCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlutterPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void messageChannelSendsValuesAndAnswersIncomingOnes() {
        InProcessMessenger platform = new InProcessMessenger();
        // The peer side answers each message through its handler. Setting that handler to null
        // later makes later messages get a null reply.
        BstPluginHelper dart = new BstPluginHelper(platform.peer, "echo", StandardMessageCodec.INSTANCE, new messaging.TaskQueue() { });
        dart.fetchValue((message, reply) -> reply.reply("got " + message));
        BstPluginHelper channel = new BstPluginHelper(platform, "echo", StandardMessageCodec.INSTANCE, null);
        List<Object> replies = new ArrayList<>();
        channel.writeValue(Arrays.asList(1, "a"), replies::add);
        // A null reply callback is allowed and the answer is dropped, so replies grows by only
        // two.
        channel.writeValue("unanswered", null);
        dart.fetchValue(null);
        channel.writeValue("b", replies::add);
        // The first send is answered through the handler; the send made after the handler was
        // removed gets null.
        assertEquals(Arrays.asList("got [1, a]", null), replies);
    }

    @Test
    public void valueSpannableBuildsAttributeUrlAndLocaleSpans() {
        // Without a value string there is nothing to span, so null is returned.
        assertNull(new BstPluginHelper("https://x.org", null, null, null, 4).getValueSpannable());
        ArrayList<StringAttribute> attributes = new ArrayList<>(Arrays.asList(new StringAttribute(0, 3, 1), new LocaleStringAttribute(4, 7, "fr-FR")));
        // The attribute at 0-3 must become a verbatim TtsSpan, and the URL must span all 13
        // characters. The attribute's fr-FR covers 4-7, while the helper's own de-DE covers the
        // whole text.
        SpannableString text = new BstPluginHelper("https://x.org", "one two three", attributes, "de-DE", 4).getValueSpannable();
        TtsSpan[] tts = text.getSpans(0, 13, TtsSpan.class);
        assertEquals(1, tts.length);
        assertEquals(TtsSpan.TYPE_VERBATIM, tts[0].getType());
        assertEquals(3, text.getSpanEnd(tts[0]));
        URLSpan[] urls = text.getSpans(0, 13, URLSpan.class);
        assertEquals("https://x.org", urls[0].getURL());
        assertEquals(13, text.getSpanEnd(urls[0]));
        StringBuilder locales = new StringBuilder();
        for (LocaleSpan span : text.getSpans(0, 13, LocaleSpan.class)) {
            locales.append(span.getLocale().toLanguageTag()).append(' ').append(text.getSpanStart(span)).append('-')
                    .append(text.getSpanEnd(span)).append(';');
        }
        assertTrue(locales.toString(), locales.toString().contains("fr-FR 4-7;"));
        assertTrue(locales.toString(), locales.toString().contains("de-DE 0-13;"));
        // Empty URL and locale strings must add no spans at all.
        Spanned plain = new BstPluginHelper("", "abc", null, "", 4).getValueSpannable();
        assertEquals(0, plain.getSpans(0, 3, Object.class).length);
    }

    @Test
    public void loaderNamesTheLibraryAndLogs() {
        BstPluginHelper loader = new BstPluginHelper(15);
        // The library file lives in the app's private lib directory.
        assertEquals(new File(context.getDir("lib", 0), "libflutter.so"), loader.getLibraryFile(context));
        // With no logger set this writes nothing. Once fourth holds a LoaderLogger, the formatted
        // message is logged under FlutterJNI, so exactly one entry appears.
        loader.logDebug("quiet %d", 1);
        loader.fourth = new loader.LoaderLogger() { };
        loader.logDebug("loaded %s in %.1f ms", "flutter", 2.5);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlutterJNI");
        assertEquals(1, logs.size());
        assertEquals("loaded flutter in 2.5 ms", logs.get(0).msg);
    }
}
