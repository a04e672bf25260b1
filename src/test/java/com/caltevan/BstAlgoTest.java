/*
 * Runs BstAlgo.process end to end under Robolectric on frames written to the app's files
 * directory. It checks the result codes, the output JPEG's size, colours and EXIF, and the static
 * state that process leaves behind. setUp resets the static fields runningCount and algoInitFlags,
 * which every BstAlgo instance shares, then writes a three-frame metadata file and an extra JSON
 * file with a timestamp and GPS values. The cases are JPEG input that gets zoomed, NV21 input with
 * the algorithm switched off or blocked so that a fallback image is written, and inputs rejected
 * with negative codes.
 */
package com.caltevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.caltevan.Util.BstFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** BstAlgo.process on the stand-in filters. */
@RunWith(RobolectricTestRunner.class)
public class BstAlgoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File dir;
    private String meta;
    private String extra;

    @Before
    public void setUp() throws IOException {
        // Both must start at 0 because the tests later assert that process returns them to 0.
        BstAlgo.runningCount.set(0);
        BstAlgo.algoInitFlags = 0;
        dir = ctx.getFilesDir();
        // Each list has three entries to match the three frame files; the zoomed JPEG reports the
        // second entries (ISO 200, exposure 20000000) and the fallback reports the first.
        meta = write("meta.txt", "totalFrame=3\nevs=-2,0,2\nwidth=64\nheight=48\nstride=64\niso=100,200,400\n"
                + "exp=10000000,20000000,40000000\nrotation=90\nface=0,0,8,8\nimageFormat=17\nisHdr=1\n");
        // The JSON still parses with the leading and trailing newlines, as the longitude check
        // below shows.
        extra = write("extra.json", "\n{\"timestamp\":\"1700000000000\",\"gps_info\":{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\"}}\n");
    }

    @Test
    public void jpegFramesAreZoomedWithExif() throws Exception {
        String[] frames = new String[3];
        for (int i = 0; i < 3; i++) {
            // Left half red, right half blue.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            for (int y = 0; y < 48; y++) {
                for (int x = 32; x < 64; x++) {
                    bitmap.setPixel(x, y, Color.BLUE);
                }
            }
            frames[i] = new File(dir, "frame" + i + ".jpg").getPath();
            try (FileOutputStream out = new FileOutputStream(frames[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        String out = new File(dir, "out.jpg").getPath();
        // events records the progress floats and then the final flag, in order; nested receives
        // the code of the call made from inside the listener.
        List<Object> events = new ArrayList<>();
        int[] nested = {0};
        BstAlgo idle = new BstAlgo();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                events.add(progress);
                if (progress == 0.1f) {
                    // A second process while this one runs is refused.
                    nested[0] = idle.process(ctx, frames, meta, null, extra, 0, 128, 96, out, null, 1);
                }
            }

            @Override
            public void onFinished(boolean success) {
                events.add(success);
            }
        };
        BstAlgo algo = new BstAlgo();
        // The run returns 0, and the listener sees progress 0.1, 0.5, 0.75 and 1.0, then
        // onFinished with false.
        assertEquals(0, algo.process(ctx, frames, meta, null, extra, 0, 128, 96, out, listener, 1));
        // -60 is the code for the call that was refused while this run was in progress.
        assertEquals(-60, nested[0]);
        assertEquals(Arrays.asList(0.1f, 0.5f, 0.75f, 1.0f, false), events);
        // extraData is static and keeps what the last run parsed from the extra JSON.
        assertEquals("121.4737", BstAlgo.extraData.gps_info.longitude);
        Bitmap result = BitmapFactory.decodeFile(out);
        // 64x48 frames come out as 128x96; x=20 and x=108 fall in the left and right halves of the
        // doubled image, so the red and blue split survives the zoom.
        assertEquals(128, result.getWidth());
        assertEquals(96, result.getHeight());
        assertTrue(Color.red(result.getPixel(20, 48)) > 200 && Color.blue(result.getPixel(20, 48)) < 60);
        assertTrue(Color.blue(result.getPixel(108, 48)) > 200 && Color.red(result.getPixel(108, 48)) < 60);
        ExifInterface exif = new ExifInterface(out);
        // Rotation 90 in the metadata is written as EXIF orientation 6; the ISO and the exposure
        // come from the middle frame's entries.
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("200", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        assertEquals(20.0, exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0), 1e-6);
        // After success the counter and the init flags are back to 0, which is what lets both
        // instances below run again.
        assertEquals(0, BstAlgo.runningCount.get());
        assertEquals(0, BstAlgo.algoInitFlags);
        // The refused instance and the finished one both run again (the latter refusing idle once more).
        assertEquals(0, idle.process(ctx, frames, meta, null, extra, 0, 128, 96, out, null, 1));
        assertEquals(0, algo.process(ctx, frames, meta, null, extra, 0, 128, 96, out, null, 1));
        assertEquals(-60, nested[0]);
        assertEquals(0, BstAlgo.runningCount.get());

        // release clears pfrFilter; the second release on the same instance must not throw.
        algo.release();
        assertNull(algo.pfrFilter);
        algo.release();
    }

    @Test
    public void yuvFramesWithAlgoSwitchedOffWriteTheFallbackWithDateAndGps() throws Exception {
        // Top half bright, bottom half dark, neutral chroma.
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        // NV21 for 64x48 is 3072 luma bytes (the top 24 rows, 1536 bytes, at 220 and the rest at
        // 30) followed by 1536 chroma bytes at 128.
        Arrays.fill(nv21, 0, 64 * 24, (byte) 220);
        Arrays.fill(nv21, 64 * 24, 64 * 48, (byte) 30);
        Arrays.fill(nv21, 64 * 48, nv21.length, (byte) 128);
        String[] frames = new String[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = new File(dir, "frame" + i + ".yuv").getPath();
            Files.write(new File(frames[i]).toPath(), nv21);
        }
        String out = new File(dir, "fallback.jpg").getPath();
        // With the algorithm property off, process still returns 0 and writes the fallback at the
        // frame width of 64, not the 128x96 zoom.
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_ALGO_ENABLE, "0");
        assertEquals(0, new BstAlgo().process(ctx, frames, meta, null, extra, 0, 128, 96, out, null, 1));
        Bitmap result = BitmapFactory.decodeFile(out);
        assertEquals(64, result.getWidth());
        assertTrue(Color.green(result.getPixel(32, 5)) > 200 && Color.green(result.getPixel(32, 42)) < 50);
        ExifInterface exif = new ExifInterface(out);
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        // DateTimeOriginal is the JSON's millisecond timestamp formatted in local time with the
        // EXIF pattern.
        assertEquals("100", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(1700000000000L)),
                exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        float[] latLong = new float[2];
        // getLatLong is true only if GPS tags were written, and both values come back within 1e-3.
        assertTrue(exif.getLatLong(latLong));
        assertEquals(31.2304f, latLong[0], 1e-3);
        assertEquals(121.4737f, latLong[1], 1e-3);

        // A stage whose uninit keeps failing blocks the filters, and the fallback is written all the same.
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_ALGO_ENABLE, "1");
        // The output is deleted first, so the width check proves that a new fallback was written
        // under flag 8.
        BstAlgo.algoInitFlags = 8;
        assertTrue(new File(out).delete());
        assertEquals(0, new BstAlgo().process(ctx, frames, meta, null, extra, 0, 128, 96, out, null, 1));
        assertEquals(64, BitmapFactory.decodeFile(out).getWidth());
    }

    @Test
    public void badInputAndBadMetadataGiveTheirCodes() throws Exception {
        String out = new File(dir, "bad.jpg").getPath();
        // An empty frame list and a .png frame path are both refused with -55.
        assertEquals(-55, new BstAlgo().process(ctx, new String[0], meta, null, null, 0, 64, 48, out, null, 1));
        assertEquals(-55, new BstAlgo().process(ctx, new String[]{write("a.png", "x")}, meta, null, null, 0, 64, 48, out, null, 1));
        // Malformed metadata: the pipeline fails on the empty frame size and the input is copied.
        String in = new File(dir, "in.jpg").getPath();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(in)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        String badMeta = write("bad.txt", "width=abc\n");
        // The unparsable width gives -49, and the invalid JSON leaves extraData.timestamp null;
        // runningCount still drops back to 0.
        assertEquals(-49, new BstAlgo().process(ctx, new String[]{in}, badMeta, null, write("bad.json", "{oops"), 0, 64, 48, out, null, 1));
        assertTrue(BstFileUtil.same(new File(in), new File(out)));
        assertNull(BstAlgo.extraData.timestamp);
        assertEquals(0, BstAlgo.runningCount.get());
    }

    /**
     * Writes UTF-8 text into the files directory, replacing any earlier file with that name, and
     * returns the path for process.
     */
    private String write(String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
