/*
 * Exercises BstFileUtil's static helpers under Robolectric: JPEG-to-YUV and RGB-to-YUV conversion,
 * JPEG writing with EXIF tags, file copying and SHA-256 comparison, asset extraction,
 * system-property getters with their defaults, MediaStore insert and lookup, and marking face
 * boxes in a byte buffer. Files go into the app's files directory, and several calls get paths
 * whose parent directories don't exist yet, so the helpers must create them. Sample values are
 * compared with a tolerance of 1.
 */
package com.caltevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.caltevan.Util.BstFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** BstFileUtil conversions, JPEG/EXIF, files, assets, properties, MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class BstFileUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File dir = ctx.getFilesDir();

    @Test
    public void colourConversions() throws Exception {
        // 5x3 white JPEG: rounded down to 4x2.
        File jpg = new File(dir, "white.jpg");
        Bitmap white = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Full range puts white at 255, limited range at 235.
        byte[] nv21 = BstFileUtil.jpg2Nv21(jpg.getPath(), false, true);
        // 4x2 luma is 8 bytes and the interleaved chroma adds 4, making 12; index 8 is the first
        // chroma byte, 128 for neutral white.
        assertEquals(12, nv21.length);
        assertEquals(255, nv21[0] & 0xFF, 1);
        assertEquals(235, BstFileUtil.jpg2Nv21(jpg.getPath(), true, false)[0] & 0xFF, 1);
        assertEquals(128, nv21[8] & 0xFF, 1);
        // Index 7 is the last luma byte, and its value of 235 shows that jpg2I420 uses the limited
        // range.
        byte[] i420 = BstFileUtil.jpg2I420(jpg.getPath());
        assertEquals(235, i420[7] & 0xFF, 1);
        // A missing file gives null rather than an exception.
        assertNull(BstFileUtil.jpg2Nv21(new File(dir, "none.jpg").getPath(), true, true));
        // For 2x2 with stride 2, YV12 is four luma bytes, then one V and one U; NV21 interleaves V
        // then U, so the single pair keeps its order and the array comes back unchanged.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, BstFileUtil.YV12ToNV21(new byte[]{1, 2, 3, 4, 5, 6}, 2, 2, 2));
        byte[] yuv = new byte[6];
        BstFileUtil.rgb2yuv(yuv, new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2);
        // Pure red gives luma 82 in every pixel, then V 240 before U 90, which is NV21 chroma
        // order.
        assertArrayEquals(new byte[]{82, 82, 82, 82, (byte) 240, 90}, yuv);
    }

    @Test
    public void jpegWritingAndExif() throws Exception {
        // A mid-grey 32x16 frame; the exif directory in the output path doesn't exist yet, so
        // saveJpeg must create it.
        byte[] nv21 = new byte[32 * 16 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        String path = new File(dir, "exif/a.jpg").getPath();
        BstFileUtil.saveJpeg(BstFileUtil.nv21ToJpeg(null, nv21, 32, 16, 32), path, 180, 1700000000000L, 31.2304f, -121.4737f, 400, 5000000L);
        assertEquals(32, BitmapFactory.decodeFile(path).getWidth());
        ExifInterface exif = new ExifInterface(path);
        // Rotation 180 is written as orientation 3.
        assertEquals("3", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        // 31.2304 degrees splits into 31 degrees, 0.2304×60 = 13.824 gives 13 minutes, and
        // 0.824×60 = 49.44 seconds is stored as 4944/100; the negative longitude sets the W
        // reference.
        assertEquals("31/1,13/1,4944/100", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("400", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        // The exposure argument 5000000 reads back as 5.0.
        assertEquals(5.0, exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0), 1e-6);
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));

        // NV12 in: the chroma pairs are swapped into the NV21 dump, which sits beside the JPEG.
        byte[] nv12 = new byte[]{10, 10, 10, 10, 1, 2};
        String out = new File(dir, "n.jpg").getPath();
        // The dump path is the JPEG path with ".jpg" replaced by "2x2.nv21", so the width and
        // height go into the name.
        BstFileUtil.saveNv12ToJpeg(nv12, true, 2, 2, 2, 90, 0, 0, 0, 0, 0, 0, out);
        assertArrayEquals(new byte[]{10, 10, 10, 10, 2, 1}, BstFileUtil.readYUVFile(out.replace(".jpg", "2x2.nv21")));
        assertEquals("1", new ExifInterface(out).getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void copyHashAndYuvFiles() throws Exception {
        File src = new File(dir, "abc.yuv");
        Files.write(src.toPath(), "abc".getBytes());
        String hash = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(hash, BstFileUtil.sha256(src));
        String dst = new File(dir, "sub/dir/copy.yuv").getPath();
        // copyFile creates sub/dir and returns the destination path; a null or missing source
        // gives null instead.
        assertEquals(dst, BstFileUtil.copyFile(src.getPath(), dst));
        assertTrue(BstFileUtil.same(src, new File(dst)));
        // same accepts either a second file or a hex digest, and a directory never matches a file.
        assertTrue(BstFileUtil.same(new File(dst), hash));
        assertFalse(BstFileUtil.same(src, new File(dir, "sub")));
        assertNull(BstFileUtil.copyFile(null, dst));
        assertNull(BstFileUtil.copyFile(new File(dir, "none").getPath(), dst));
        assertNull(BstFileUtil.sha256(new File(dir, "none")));
        // readYUVFile returns the file's raw bytes, or null when the file doesn't exist.
        assertArrayEquals("abc".getBytes(), BstFileUtil.readYUVFile(dst));
        assertNull(BstFileUtil.readYUVFile(new File(dir, "none").getPath()));
    }

    @Test
    public void assetsAreCopiedFromTheAssetManager() throws Exception {
        byte[] asset;
        // The asset is read directly from the AssetManager to serve as the reference for the copy.
        try (InputStream in = ctx.getAssets().open("bst/swad/swad.cfg")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            asset = bytes.toByteArray();
        }
        assertTrue(new String(asset).startsWith("#"));
        String target = new File(dir, "x/swad.cfg").getPath();
        // The copy creates the missing x directory, returns the target path and matches the asset
        // byte for byte.
        assertEquals(target, BstFileUtil.checkAndCopyAssetDataToFile(ctx, "bst/swad/swad.cfg", target));
        assertArrayEquals(asset, Files.readAllBytes(new File(target).toPath()));
        // With a third argument the return value is the copied bst_zoomSR_<arg>.cfg inside
        // filesDir/bst/zoomsr; without one it is the copied directory itself, whose contents the
        // SwadCalib.bin check confirms.
        assertEquals(new File(dir, "bst/zoomsr/bst_zoomSR_1.cfg").getPath(), BstFileUtil.copyAllToDirectory(ctx, "bst/zoomsr", "1"));
        assertEquals(new File(dir, "bst/swad").getPath(), BstFileUtil.copyAllToDirectory(ctx, "bst/swad"));
        assertTrue(new File(dir, "bst/swad/SwadCalib.bin").exists());
        assertTrue(BstFileUtil.getDumpPath(ctx).endsWith("/"));
    }

    @Test
    public void propertyGetters() {
        // Defaults with no property set: algorithm on, no pre-JPEG save, quality 92 and no capture
        // dump.
        assertTrue(BstFileUtil.getPropAlgoEnable());
        assertFalse(BstFileUtil.getPropSavePreJpg());
        assertEquals(92, BstFileUtil.getJpegQuality());
        assertFalse(BstFileUtil.isCaptureDump());
        // An unparsable quality falls back to 92 instead of throwing.
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_JPEG_QUALITY, "x");
        assertEquals(92, BstFileUtil.getJpegQuality());
        // The upper-case "TRUE" counts as true, and the create time is parsed as a number.
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_CFG_OVERRIDE, "TRUE");
        assertTrue(BstFileUtil.getCfgOverride());
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_CREATE_TIME, "5");
        assertEquals(5, BstFileUtil.getJpegCreateTime());
        // An unparsable watermark value reads as false.
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_WATER_MARK, "x");
        assertFalse(BstFileUtil.getPropWaterMark());
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_BYPASS_JNI, "x");
        // isJniBypass parses its value as a number and lets NumberFormatException escape.
        assertThrows(NumberFormatException.class, BstFileUtil::isJniBypass);
    }

    @Test
    public void mediaStoreSaveAndQuery() throws Exception {
        // Robolectric's fake media provider stands in for the device's.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The absolute path under external storage becomes RELATIVE_PATH "DCIM/Camera/", with the
        // root and the file name dropped and a trailing slash kept; the last argument is stored as
        // DATE_TAKEN.
        Uri uri = BstFileUtil.saveImageToMediaStore(ctx, new byte[]{1, 2, 3}, root + "/DCIM/Camera/m.jpg", 5500);
        // The shadow resolver lists inserts in order, so index 0 is this save's row.
        ContentValues row = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Camera/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(5500L, (long) row.getAsLong(MediaStore.MediaColumns.DATE_TAKEN));
        // The returned Uri reads back the exact bytes that were saved.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // The lookup is by file name: a found image gives a positive value and a missing one gives
        // -1.
        assertTrue(BstFileUtil.queryImageDateAdded(ctx, "m.jpg") > 0);
        assertEquals(-1, BstFileUtil.queryImageDateAdded(ctx, "none.jpg"));
    }

    @Test
    public void showFacesClearsBoxRowsInTheBuffer() {
        ByteBuffer buf = ByteBuffer.allocate(16 * 16);
        Arrays.fill(buf.array(), (byte) 9);
        // On a 16x16 plane of 9s the call leaves the position at 0, zeroes offset 19 (row 1,
        // column 3) and leaves offset 18 (row 1, column 2) at 9.
        BstFileUtil.showFaces(new int[]{4, 4, 8, 8}, buf, 16, 2);
        assertEquals(0, buf.position());
        assertEquals(0, buf.get(16 + 3));
        assertEquals(9, buf.get(16 + 2));
    }
}
