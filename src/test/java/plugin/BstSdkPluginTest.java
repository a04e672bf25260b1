package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import bst.plugin.BstPluginHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.DartSide;

/** The photo plug-in as MainActivity attaches it, driven over the messenger like the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class BstSdkPluginTest {
    private DartSide dart;
    private File dir;
    private String meta;

    @Before
    public void setUp() throws IOException {
        dart = new DartSide();
        dart.listen(null);
        dir = dart.activity.get().getFilesDir();
        meta = write("meta.txt", "totalFrame=1\nevs=0\nwidth=64\nheight=48\niso=100\nexp=10000\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        if (!dart.activity.get().isDestroyed()) {
            dart.activity.destroy();
        }
    }

    private String write(String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    /** 64x48, dark left half and bright right half. */
    private String jpeg() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 32; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(dir, "frame.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private String yuv() throws IOException {
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 64 * 48; i++) {
            nv21[i] = (byte) (i % 64 < 32 ? 20 : 235);
        }
        return write("frame.yuv", nv21);
    }

    private Map<String, Object> request(String image, int width, int height) {
        Map<String, Object> args = new HashMap<>();
        args.put("imagePaths", Arrays.asList(image));
        args.put("gesturePath", meta);
        args.put("width", width);
        args.put("height", height);
        args.put("quality", 90);
        args.put("resultPath", "out/result.jpg");
        return args;
    }

    private Map<?, ?> runToEnd(Map<String, Object> args) throws InterruptedException {
        DartSide.Reply reply = dart.call("startPhotoProcess", args);
        assertEquals(reply.toString(), "success", reply.kind);
        Map<?, ?> end = dart.awaitEnd(reply.value, 20_000);
        assertNotNull("no end event", end);
        return end;
    }

    private void assertPhoto(String image) throws Exception {
        Map<?, ?> end = runToEnd(request(image, 32, 24));
        assertEquals(end.toString(), "finished", end.get("type"));
        String out = (String) end.get("outputPath");
        assertEquals(new File(dart.activity.get().getExternalFilesDir(null), "out/result.jpg").getPath(), out);
        StringBuilder types = new StringBuilder();
        double[] progress = {0.1, 0.5, 0.75, 1.0};
        for (int i = 0; i < dart.events.size(); i++) {
            Map<?, ?> event = dart.events.get(i);
            types.append(event.get("type")).append(' ');
            if ("progress".equals(event.get("type"))) {
                assertEquals(progress[i - 1], (Double) event.get("progress"), 1e-6);
            }
        }
        assertEquals("started progress progress progress progress finished ", types.toString());
        Bitmap bitmap = BitmapFactory.decodeFile(out);
        assertEquals(32, bitmap.getWidth());
        assertEquals(24, bitmap.getHeight());
        assertTrue(Color.red(bitmap.getPixel(4, 12)) < 60);
        assertTrue(Color.red(bitmap.getPixel(28, 12)) > 200);
    }

    @Test
    public void startAttachesAndDestroyDetaches() {
        assertEquals("success", dart.call("isProcessing", null).kind);
        BstSdkPlugin plugin = (BstSdkPlugin) dart.activity.get().getFlutterEngine().plugins.get(0);
        ExecutorService executor = (ExecutorService) ((BstPluginHelper) plugin.methodHandler.third).fourth;
        dart.activity.destroy();
        assertTrue(executor.isShutdown());
        assertNull(plugin.methodHandler);
        assertEquals("notImplemented", dart.call("isProcessing", null).kind);
        assertEquals("notImplemented", dart.stream("listen").kind);
    }

    @Test
    public void jpegFrames() throws Exception {
        assertPhoto(jpeg());
    }

    @Test
    public void nv21Frames() throws Exception {
        assertPhoto(yuv());
    }

    @Test
    public void badRequestsAndBusy() throws Exception {
        String image = jpeg();
        List<Object> bad = Arrays.asList("not a map", request(image, 0, 24), request(image, 32, -1),
                request(dir + "/missing.jpg", 32, 24), new HashMap<>(request(image, 32, 24)));
        ((Map<String, Object>) bad.get(4)).put("imagePaths", Arrays.asList());
        for (Object args : bad) {
            DartSide.Reply reply = dart.call("startPhotoProcess", args);
            assertEquals(reply.toString(), "invalid_argument", reply.code);
            assertEquals("invalid_argument", ((Map<?, ?>) reply.value).get("code"));
        }
        assertEquals(false, dart.call("isProcessing", null).value);
        // The single photo worker is held, so the first task is still running at the second request.
        BstSdkPlugin plugin = (BstSdkPlugin) dart.activity.get().getFlutterEngine().plugins.get(0);
        CountDownLatch hold = new CountDownLatch(1);
        ((ExecutorService) ((BstPluginHelper) plugin.methodHandler.third).fourth).execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        DartSide.Reply first = dart.call("startPhotoProcess", request(image, 32, 24));
        assertEquals(true, dart.call("isProcessing", null).value);
        DartSide.Reply second = dart.call("startPhotoProcess", request(image, 32, 24));
        assertEquals("busy", second.code);
        hold.countDown();
        assertEquals("finished", dart.awaitEnd(first.value, 20_000).get("type"));
        assertEquals(false, dart.call("isProcessing", null).value);
    }

    @Test
    public void failingStageGivesFailedEventAndCancelDropsEvents() throws Exception {
        Map<String, Object> args = request(write("frame.png", new byte[16]), 32, 24);
        args.put("resultPath", "out/failed.jpg");
        Map<?, ?> end = runToEnd(args);
        assertEquals("failed", end.get("type"));
        Map<?, ?> error = (Map<?, ?>) end.get("error");
        assertEquals("input_invalid", error.get("code"));
        assertEquals(-55, ((Map<?, ?>) error.get("details")).get("rawCode"));
        assertTrue(dart.eventsOnMainLooper);

        assertEquals("success", dart.stream("cancel").kind);
        dart.events.clear();
        assertEquals("success", dart.call("startPhotoProcess", args).kind);
        while (Boolean.TRUE.equals(dart.call("isProcessing", null).value)) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.events.isEmpty());
    }

    @Test
    public void otherMethods() {
        assertEquals(dart.activity.get().getExternalFilesDir(null).getAbsolutePath(), dart.call("getExternalFilesDir", null).value);
        assertEquals("unsupported", dart.call("prepareDemoAssets", null).code);
        assertEquals("notImplemented", dart.call("somethingElse", null).kind);
    }
}
