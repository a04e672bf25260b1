/*
 * Static helpers for a camera pipeline's image data. They convert between RGB bitmaps and YUV
 * layouts (I420, NV21, NV12, YV12), encode JPEG or PNG, dump raw buffers and GL textures to files,
 * stamp EXIF tags and register JPEGs in MediaStore. The save helpers (saveJpeg, saveJpg,
 * saveRgb2Jpg, saveNv12ToJpeg) each write the image first and then call writeExifAttributes, which
 * reopens that file by path. Debug settings such as JPEG quality, config override and create time
 * are read fresh on every call from system properties through getSystemProperty, with defaults as
 * fallback. Asset copying runs copyAllToDirectory → checkAndCopyAssetDataToFile →
 * copyAssetDataToSD, where per-version SharedPreferences flags and the static mSpf decide when and
 * where files land.
 */
package com.caltevan.Util;

import support.DiagnosticLog;
import helper.PathHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.media.Image;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BstFileUtil {
    private static final String TAG = "BstFileUtil";

    // ===================== 公开变量（集中管理） =====================
    public static int BYPASS_CODE = 101;

    // 系统属性 Key
    public static final String PROP_SAVE_PRE_JPG = "debug.bst.save.pre.jpg";
    /**
     * This key and each one after it is read by a single getter further down through
     * getSystemProperty; each getter handles a value that fails to parse in its own way.
     */
    public static final String PROP_KEY_PREVIEW_DUMP = "debug.camera.bst.preview";
    public static final String PROP_KEY_ALGO_ENABLE = "debug.bst.algo.enable";
    public static final String PROP_KEY_CAPTURE_DUMP = "debug.camera.bst.capture";
    public static final String PROP_KEY_WATER_MARK = "debug.bst.watermark.enable";
    public static final String PROP_KEY_CFG_OVERRIDE = "debug.bst.cfg.override";
    public static final String PROP_KEY_LOG_OVERRIDE = "debug.bst.log.override";
    public static final String PROP_KEY_BYPASS_JNI = "debug.camera.bst.jni.bypass";
    public static final String PROP_KEY_CREATE_TIME = "debug.bst.create.time";
    public static final String PROP_KEY_JPEG_QUALITY = "debug.bst.jpeg.quality";
    public static final String PROP_FORCE_WATER_MARK_TYPE = "debug.force.watermark.type";

    /**
     * isLogOn ORs this flag with its property checks, so while it keeps its initial true value
     * isLogOn returns true regardless of build type or the log switch property.
     */
    public static boolean forceLogOn = true;
    /**
     * Only checked for null here: when non-null, checkAndCopyAssetDataToFile ignores the caller's
     * target path and copies into BstConfigFiles on external storage instead.
     */
    public static SharedPreferences mSpf;

    // ===================== 工具方法 =====================

    /**
     * 复制 assets 目录下所有文件，返回文件所在目录
     */
    public static String copyAllToDirectory(Context context, String assetPath) {
        // Copies every entry listed under assetPath via checkAndCopyAssetDataToFile and returns
        // the parent directory of the first resulting path, so all entries are expected to land in
        // one directory. A listing failure returns null, and an empty listing also returns null
        // because basePath is never set.
        AssetManager assetManager = context.getAssets();
        String[] files = null;

        try {
            files = assetManager.list(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "err path : " + assetPath);
            return null;
        }

        String basePath = null;
        // Each target starts as filesDir plus the asset-relative path, but
        // checkAndCopyAssetDataToFile may return a different location, so basePath is derived from
        // the returned path rather than from targetFile.
        for (String filename : files) {
            String temp = PathHelper.concat(assetPath, filename);
            File targetFile = new File(context.getFilesDir(), temp);
            temp = checkAndCopyAssetDataToFile(context, temp, targetFile.getAbsolutePath());
            if (basePath == null) {
                File t = new File(temp);
                basePath = t.getParent();
            }
        }
        Log.d(TAG, "copyAllToDirectory,path: " + basePath);
        return basePath;
    }

    /**
     * yv12 to Nv21
     */
    public static byte[] YV12ToNV21(byte[] input, int width, int height, int stride) {
        long start = System.currentTimeMillis();
        // YV12 holds the full Y plane, then a quarter-size V plane, then a quarter-size U plane;
        // NV21 keeps Y and follows it with interleaved V,U pairs. Sizes use stride, so row padding
        // is carried over. Example: stride 640, height 480 gives frameSize 307200 and qFrameSize
        // 76800; V is read from offset 307200, U from 384000, and the output is 460800 bytes.
        byte[] output = new byte[stride * height + stride * height / 2];
        final int frameSize = stride * height;
        final int qFrameSize = frameSize / 4;

        System.arraycopy(input, 0, output, 0, frameSize);

        // Each iteration writes one V,U pair, so the interleaved part ends exactly at frameSize +
        // 2 * qFrameSize, the end of output. The chroma planes are read as contiguous arrays, so
        // their rows must carry no padding of their own.
        for (int i = 0; i < qFrameSize; i++) {
            output[frameSize + i * 2] = input[frameSize + i]; // V
            output[frameSize + i * 2 + 1] = input[frameSize * 5 / 4 + i]; // U
        }
        Log.d(TAG, "YV12ToNV21,takes " + (System.currentTimeMillis() - start) + " ms");
        return output;
    }

    /**
     * 复制文件
     */
    public static String copyFile(String sSrcFile,String sDstFile){
        // Returns the destination path on success, or null when either path is null or any step
        // throws; an existing destination is overwritten because FileOutputStream truncates it.
        if(sSrcFile == null || sDstFile == null){
            return null;
        }
        InputStream iStream = null;
        FileOutputStream fStream = null;
        try {
            File file = new File(sSrcFile);
            File fileDst = new File(sDstFile);
            File dir = fileDst.getParentFile();
            // Missing parent directories are created first so opening the output stream does not
            // fail on a fresh path; the mkdirs result is not checked, so a failure shows up as an
            // exception from FileOutputStream.
            if(dir != null && !dir.exists()){
                dir.mkdirs();
            }
            iStream = new FileInputStream(file);
            fStream = new FileOutputStream(fileDst);
            byte[] bytes = new byte[8192];
            int len;
            while ((len = iStream.read(bytes))!=-1){
                fStream.write(bytes,0,len);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyFile err: "+e);
            return null;
        } finally {
            try {
                if(iStream != null){
                    iStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close err: "+iStream);
            }
            try {
                if(fStream != null){
                    fStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close err: "+fStream);
            }
        }
        return sDstFile;
    }

    /**
     * 文件对比（长度+哈希）
     */
    public static boolean same(File f1, File f2) {
        // A length mismatch settles the answer without reading either file; only equal-length
        // files pay for two full SHA-256 passes.
        if (f1.length() != f2.length()) {
            return false;
        }
        String hash1 = sha256(f1);
        String hash2 = sha256(f2);
        return TextUtils.equals(hash1, hash2);
    }

    /**
     * Compares against the lowercase hex digest produced by sha256(File), so an uppercase expected
     * string never matches.
     */
    public static boolean same(File file, String sha256) {
        return TextUtils.equals(sha256(file), sha256);
    }

    /**
     * Streams the file through a 32 KiB direct buffer into SHA-256 and returns 64 lowercase hex
     * characters, or null when the algorithm is unavailable or the file cannot be opened or read.
     */
    public static String sha256(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file); FileChannel channel = fis.getChannel()) {

            ByteBuffer buffer = ByteBuffer.allocateDirect(32 * 1024);
            while (channel.read(buffer) != -1) {
                // flip limits the buffer to the bytes just read so update consumes only those;
                // without it the digest would consume the unfilled remainder. clear then readies
                // the buffer for the next read.
                buffer.flip();
                digest.update(buffer);
                buffer.clear();
            }

            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xFF yields an int in 0..255, so %02x prints exactly two digits per byte,
                // e.g. -1 becomes ff and 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * 将数值限制在 0~255
     */
    public static int clampToByte(int v) {
        // Applied after the fixed-point YUV formulas, whose results can leave 0..255; e.g. 300
        // becomes 255 and -5 becomes 0.
        return Math.max(0, Math.min(255, v));
    }

    /**
     * jpg2I420
     */
    public static byte[] jpg2I420(String filePath) {
        // Decodes the file at full size and converts it to planar I420: a Y plane, then a
        // quarter-size U plane, then a quarter-size V plane. Returns null when BitmapFactory
        // cannot decode the path.
        Bitmap originalBitmap = BitmapFactory.decodeFile(filePath);
        if (originalBitmap == null) {
            return null;
        }

        // Clearing the low bit rounds each dimension down to even so every 2x2 chroma block is
        // complete; e.g. 1001x751 becomes 1000x750, and the crop from the top-left drops the last
        // column and row.
        int width = originalBitmap.getWidth() & ~1;
        int height = originalBitmap.getHeight() & ~1;
        Bitmap bitmap = originalBitmap;
        if (width != originalBitmap.getWidth() || height != originalBitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height);
        }

        int frameSize = width * height;
        int[] argb = new int[frameSize];

        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // The pixels are already copied into argb, so the bitmap read from can be recycled before
        // the conversion loop.
        bitmap.recycle();

        // With 1000x750, quadSize is 500 * 375 = 187500, and the result holds 750000 + 2 * 187500
        // = 1125000 bytes.
        int quadSize = (height / 2) * (width / 2);

        byte[] yplane = new byte[frameSize];
        byte[] uplane = new byte[quadSize];
        byte[] vplane = new byte[quadSize];

        int yIndex = 0;
        int subX = 0, subY = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int rgb = argb[j * width + i];
                int R = (rgb >> 16) & 0xFF;
                int G = (rgb >> 8) & 0xFF;
                int B = rgb & 0xFF;

                // Fixed-point limited-range luma: black gives (0 + 128) >> 8 + 16 = 16 and white
                // gives (220 * 255 + 128) >> 8 + 16 = 235.
                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                yplane[yIndex++] = (byte) clampToByte(Y);

                // Chroma comes only from the top-left pixel of each 2x2 block, without averaging;
                // subX and subY advance together, one sample per block.
                if (j % 2 == 0 && i % 2 == 0) {
                    int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                    int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                    uplane[subX++] = (byte) clampToByte(U);
                    vplane[subY++] = (byte) clampToByte(V);
                }
            }
        }

        // Planes are concatenated in Y, U, V order, the I420 layout, whereas jpg2Nv21 and rgb2yuv
        // interleave V and U after Y.
        byte[] bytes = new byte[quadSize * 2 + frameSize];
        System.arraycopy(yplane, 0, bytes, 0, frameSize);
        System.arraycopy(uplane, 0, bytes, frameSize, quadSize);
        System.arraycopy(vplane, 0, bytes, frameSize + quadSize, quadSize);

        return bytes;
    }

    /**
     * jpg2Nv21
     */
    public static byte[] jpg2Nv21(String filePath, boolean isItu601, boolean
            isFullRange) {
        // 将 JPEG 文件解码为 Bitmap
        Bitmap originalBitmap = BitmapFactory.decodeFile(filePath);
        // A path BitmapFactory cannot decode returns null; the even-size crop, pixel read and
        // recycling below work as in jpg2I420.
        if (originalBitmap == null) {
            return null;
        }

        // 确保图像的宽高是偶数，方便处理 YUV420 格式
        int width = originalBitmap.getWidth() & ~1;
        int height = originalBitmap.getHeight() & ~1;
        Bitmap bitmap = originalBitmap;
        // 如果原图像的尺寸不是偶数，进行裁剪
        if (width != originalBitmap.getWidth() || height != originalBitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height);
        }
        // 获取图像像素
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        // 回收位图
        bitmap.recycle();

        // 初始化 YUV 数组
        byte[] nv21 = new byte[width * height * 3 / 2];
        // NV21 puts V first in each chroma pair, so vIndex starts at frameSize and uIndex one byte
        // later; for a 4x2 image frameSize is 8 and bytes 8..11 hold V0, U0, V1, U1.
        int yIndex = 0, uIndex = frameSize + 1, vIndex = frameSize;

        // 处理图像的每个像素
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int rgb = argb[j * width + i];

                // 提取 RGB 分量
                int R = (rgb >> 16) & 0xFF;
                int G = (rgb >> 8) & 0xFF;
                int B = rgb & 0xFF;

                // 计算 Y、U、V 分量
                int y, u, v;
                // The two full-range branches add no offset to Y. The other two branches add 16. All
                // four branches center U and V on 128.
                if (isFullRange) {
                    if (!isItu601) {
                        // These Y coefficients sum to 255, so white gives (255 * 255 + 128) >> 8 =
                        // 254; pure blue gives U = (128 * 255 + 128) >> 8 + 128 = 256, which
                        // clampToByte cuts to 255.
                        y = ((54 * R + 183 * G + 18 * B + 128) >> 8);
                        u = ((-29 * R - 99 * G + 128 * B + 128) >> 8) + 128;
                        v = ((128 * R - 116 * G - 12 * B + 128) >> 8) + 128;
                    } else {
                        // Here the Y coefficients sum to 256, so white gives (256 * 255 + 128) >>
                        // 8 = 255 exactly.
                        y = ((77 * R + 150 * G + 29 * B + 128) >> 8);
                        u = ((-43 * R - 85 * G + 128 * B + 128) >> 8) + 128;
                        v = ((128 * R - 107 * G - 21 * B + 128) >> 8) + 128;
                    }
                } else {
                    if (!isItu601) {
                        // These Y coefficients sum to 220, so luma spans 16..235 before clamping,
                        // e.g. white gives 219 + 16 = 235.
                        y = ((47 * R + 157 * G + 16 * B + 128) >> 8) + 16;
                        u = ((-26 * R - 87 * G + 112 * B + 128) >> 8) + 128;
                        v = ((112 * R - 102 * G - 10 * B + 128) >> 8) + 128;
                    } else {
                        // Same coefficients as jpg2I420 and rgb2yuv, so all three give identical
                        // luma for the same pixel.
                        y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                        u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                        v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                    }
                }

                // 将计算得到的 Y、U、V 分量存储到 YUV 数组中
                nv21[yIndex++] = (byte) clampToByte(y);

                // 每隔一行、一列处理 U 和 V 分量
                if (j % 2 == 0 && i % 2 == 0) {
                    // One V,U pair is written per 2x2 block, taken from its top-left pixel; both
                    // indexes advance by two to keep the pairs interleaved.
                    nv21[vIndex] = (byte) clampToByte(v);  // 存储 V 分量
                    nv21[uIndex] = (byte) clampToByte(u);  // 存储 U 分量
                    uIndex += 2;  // 跳过下一个 V 和 U 分量
                    vIndex += 2;
                }
            }
        }

        // 返回生成的 YUV 数据
        return nv21;
    }

    /**
     * 屏幕显示框（GL）
     */
    public static void showBox(int x, int y, int w, int h) {
        // Fills the rectangle (x, y, w, h) with opaque green by limiting a clear to the scissor
        // box, in window coordinates of whatever framebuffer is bound; the clear color stays green
        // in GL state after the call.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, w, h);
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Disabling the scissor afterwards keeps later clears and draws from being clipped to this
        // box.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * 屏幕显示人脸框（GL）
     */
    public static void showFaces(int[] faces, int current_texture, int width, int height, int
            line_width) {
        // Attaches the texture to a temporary framebuffer and draws each face outline as four
        // solid bars with showBox. faces holds groups of four ints read as x, y, width, height; a
        // length that is not a multiple of four throws ArrayIndexOutOfBoundsException on the last
        // group.
        int[] glBuffer = new int[1];
        GLES20.glGenFramebuffers(1, glBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, current_texture, 0);

        // Example: face (100, 200, 50, 60) with line_width 4 draws top and bottom bars at (98,
        // 198) and (98, 258) sized 54x4, and side bars at (98, 202) and (148, 202) sized 4x56; the
        // sides are shortened by line_width so the corners are not covered twice.
        for (int i = 0; i < faces.length; i = i + 4) {
            showBox(faces[i] - line_width / 2, faces[i + 1] - line_width / 2, faces[i + 2] + line_width, line_width);
            showBox(faces[i] - line_width / 2, faces[i + 1] + faces[i + 3] - line_width / 2, faces[i + 2] + line_width, line_width);

            showBox(faces[i] - line_width / 2, faces[i + 1] + line_width / 2, line_width, faces[i + 3] - line_width);
            showBox(faces[i] + faces[i + 2] - line_width / 2, faces[i + 1] + line_width / 2, line_width, faces[i + 3] - line_width);

        }
        // Deleting the bound framebuffer returns the binding to the default framebuffer, so later
        // drawing no longer targets the texture.
        GLES20.glDeleteFramebuffers(1, glBuffer, 0);
    }

    /**
     * 屏幕显示框（ByteBuffer）
     */
    public static void showBox(ByteBuffer data, int widthFlag, int startY, int width, int
            height, int bufferWidth) {
        // CPU counterpart of the GL showBox: for each of height rows it writes width zero bytes at
        // (startY + row) * bufferWidth + widthFlag, so bufferWidth acts as the row pitch in bytes.
        // One zero array is reused for every row.
        byte[] yRect = new byte[width];
        for (int y = 0; y < height; y++) {
            int position = (startY + y) * bufferWidth + widthFlag;
            // A position past the limit or a row that does not fit throws; the exception is
            // swallowed, so that row is skipped and the remaining rows are still attempted.
            try {
                data.position(position);
                data.put(yRect);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 屏幕显示人脸框（ByteBuffer）
     */
    public static void showFaces(int[] faces, ByteBuffer data, int width, int line_width) {
        // Draws the same four bars as the GL showFaces, but each vertical coordinate and height is
        // halved while x and widths are not; e.g. face y 200 with line_width 4 starts the top bar
        // at row (200 - 2) / 2 = 99 and gives it 2 rows.
        for (int i = 0; i < faces.length; i = i + 4) {
            showBox(data, faces[i] - line_width / 2, (faces[i + 1] - line_width / 2) / 2, faces[i + 2] + line_width, line_width / 2, width);
            showBox(data, faces[i] - line_width / 2, (faces[i + 1] + faces[i + 3] - line_width / 2) / 2, faces[i + 2] + line_width, line_width / 2, width);

            showBox(data, faces[i] - line_width / 2, (faces[i + 1] + line_width / 2) / 2, line_width, (faces[i + 3] - line_width) / 2, width);
            showBox(data, faces[i] + faces[i + 2] - line_width / 2, (faces[i + 1] + line_width / 2) / 2, line_width, (faces[i + 3] - line_width) / 2, width);
        }
        // showBox leaves the position after the last write; rewinding lets the caller use the
        // buffer from the start.
        data.rewind();
    }

    /**
     * nv21 2 Jpeg
     */
    public static byte[] nv21ToJpeg(Rect rect, byte[] data, int width, int height, int
            stride) {
        // Encodes an NV21 frame to JPEG at the quality from getJpegQuality. The Y and interleaved
        // VU rows both get stride as their byte width, and a null rect encodes the whole frame.
        Log.d(TAG, "nv21ToJpeg,width: " + width + ",height: " + height + ",stride: " + stride);
        ExposedByteArrayStream os = new ExposedByteArrayStream();
        YuvImage im = new YuvImage(data, ImageFormat.NV21, width, height, new int[]{stride, stride});
        if (rect == null) {
            rect = new Rect(0, 0, width, height);
        }
        im.compressToJpeg(rect, getJpegQuality(), os);
        // toByteArray returns a copy trimmed to the bytes written, whereas getBytes would expose
        // the padded internal array.
        return os.toByteArray();
    }

    // 把 BYTE[] 写入到文件中
    public static boolean writeBufferToFile(String strOutPutFileName, byte[] buffer) {
        // Writes buffer to a fresh file, replacing any existing one. A null name becomes external
        // storage bstDump/<current millis>.nv21. Returns false on a null buffer, failed file
        // creation or any IOException.
        if (strOutPutFileName == null) {
            strOutPutFileName = Environment.getExternalStorageDirectory()
                    + "/bstDump/" + System.currentTimeMillis() + ".nv21";
        }
        // Directories are created before the null-buffer check, so a call with a null buffer can
        // still leave a new directory behind.
        createSubDir(strOutPutFileName);
        if (buffer == null) {
            Log.e(TAG, "buffer is null");
            return false;
        }
        File m_fileOut = new File(strOutPutFileName);
        // The old file is deleted first because createNewFile returns false for an existing file,
        // which would abort the write.
        if (m_fileOut.exists()) {
            m_fileOut.delete();
        }
        FileOutputStream m_fileOutputStream = null;
        try {
            if (!m_fileOut.createNewFile()) {
                Log.e(TAG, "createNewFile fail");
                return false;
            }
            m_fileOutputStream = new FileOutputStream(m_fileOut);
            m_fileOutputStream.write(buffer);
        } catch (IOException e) {
            return false;
        } finally {
            if (m_fileOutputStream != null) {
                try {
                    m_fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    // 把BYTE_BUFFER写入到文件中
    public static boolean  writeBufferToFile(String strOutPutFileName, ByteBuffer buffer, boolean
            bAppen) {
        // Writes the buffer's remaining bytes, from position to limit, through a file channel,
        // appending when bAppen is true and truncating otherwise. Returns true once both closes
        // succeed; on any exception the stack trace is printed and false is returned.
        FileOutputStream m_fileOutputStream = null;
        FileChannel fc = null;
        try {
            m_fileOutputStream = new FileOutputStream(strOutPutFileName, bAppen);
            fc = m_fileOutputStream.getChannel();
            fc.write(buffer);
            fc.close();
            m_fileOutputStream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                m_fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 把IMAGE中的YUV数据写入到文件中
    public static boolean writeImgToFile(String strOutPutFileName, Image imgYUV) {
        // Accepts only YUV_420_888 images and writes plane 0, the Y plane, followed by plane 2,
        // the V plane, each padded using the Y row stride; other formats return false without
        // writing.
        if (ImageFormat.YUV_420_888 != imgYUV.getFormat()) {
            return false;
        }
        return writeImgToFile(strOutPutFileName, imgYUV.getPlanes()[0].getBuffer(),
                imgYUV.getPlanes()[2].getBuffer(), imgYUV.getPlanes()[0].getRowStride(),
                imgYUV.getWidth(), imgYUV.getHeight());
    }

    // 把YUV数据写入到文件中
    public static boolean writeImgToFile(String strOutPutFileName,
                                         ByteBuffer bufY, ByteBuffer bufUV, int rowStride, int width, int height) {
        FileOutputStream m_fileOutputStream = null;
        FileChannel fc = null;
        try {
            m_fileOutputStream = new FileOutputStream(strOutPutFileName);
            fc = m_fileOutputStream.getChannel();
            fc.write(bufY);
            // Pads the Y part to exactly rowStride * height bytes; e.g. rowStride 4096, height
            // 3000 and a Y buffer of capacity 12,286,976 add 1,024 zero bytes to reach 12,288,000.
            // A larger capacity makes the array size negative, and that NegativeArraySizeException
            // reaches the caller because only IO exceptions are caught.
            fc.write(ByteBuffer.wrap(new byte[rowStride * height - bufY.capacity()]));
            fc.write(bufUV);
            // The chroma part is padded to rowStride * height / 2, so the file matches the size of
            // a 4:2:0 frame at the Y stride.
            fc.write(ByteBuffer.wrap(new byte[rowStride * height / 2 - bufUV.capacity()]));
            fc.close();
            m_fileOutputStream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                m_fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Opens the already written file by path, sets orientation and, for each optional argument
     * that is nonzero, date, GPS, ISO and exposure tags, then rewrites the file. Zero means not
     * set for every optional argument, so a coordinate of exactly 0 is never written. IOExceptions
     * are printed and swallowed.
     */
    public static void writeExifAttributes(String fileName, int degree,
                                           long originalTime, float gpsLat, float gpsLong, int iso, long
                                                   exposureTime) {
        try {
            int iDegree = degree;
            // Maps rotation degrees to the EXIF orientation codes 1, 6, 3 and 8 for 0, 90, 180 and
            // 270; any other value, including -90, falls back to ORIENTATION_NORMAL.
            switch (iDegree) {
                case 0:
                    iDegree = 1;
                    break;
                case 90:
                    iDegree = 6;
                    break;
                case 180:
                    iDegree = 3;
                    break;
                case 270:
                    iDegree = 8;
                    break;
                default:
                    iDegree = ExifInterface.ORIENTATION_NORMAL;
            }
            ExifInterface exifInterface = new ExifInterface(fileName);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + iDegree);
            Log.d(TAG, "saveJpeg,originalTime: " + originalTime + ",latitude: " + gpsLat + ",longitude: " + gpsLong);
            if (originalTime != 0) {
                // 1. 转换成Date
                Date date = new Date(originalTime);
                // 2. 格式化成EXIF标准字符串 (yyyy:MM:dd HH:mm:ss)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                // originalTime is treated as epoch milliseconds, and SimpleDateFormat uses the
                // device's default time zone, so the EXIF strings are local time.
                String formattedDate = sdf.format(date);
                // 3. 写入EXIF
                Log.d(TAG, "saveJpeg,formattedDate: " + formattedDate);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, formattedDate);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, formattedDate);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, formattedDate);
            }
            // Converts decimal degrees to degrees, minutes and hundredths of seconds as unsigned
            // EXIF rationals, with the sign moved into the REF tag; e.g. 31.2304 gives 13.824
            // minutes and 49.44 seconds, written as 31/1,13/1,4944/100. Float input and truncation
            // can shift the last digit.
            if (gpsLat != 0) {
                double lat = Math.abs(gpsLat);
                int latDegree = (int) lat;
                double latMinute = (lat - latDegree) * 60;
                int latMinuteInt = (int) latMinute;
                double latSecond = (latMinute - latMinuteInt) * 60;
                int latSecondInt = (int) (latSecond * 100);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latDegree + "/1," + latMinuteInt + "/1," + latSecondInt + "/100");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLat >= 0 ? "N" : "S");
            }
            // Same conversion for longitude with E or W chosen by sign; e.g. -121.5 gives
            // 121/1,30/1,0/100 and W.
            if (gpsLong != 0) {
                double longtitude = Math.abs(gpsLong);
                int longtitudeDegree = (int) longtitude;
                double longtitudeMinute = (longtitude - longtitudeDegree) * 60;
                int longtitudeMinuteInt = (int) longtitudeMinute;
                double longtitudeSecond = (longtitudeMinute - longtitudeMinuteInt) * 60;
                int longtitudeSecondInt = (int) (longtitudeSecond * 100);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longtitudeDegree + "/1," + longtitudeMinuteInt + "/1," + longtitudeSecondInt + "/100");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLong >= 0 ? "E" : "W");
            }
            if (iso != 0) {
                exifInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, String.valueOf(iso));
            }
            // Written as exposureTime divided by 1,000,000 in decimal form; e.g. 10,000,000
            // becomes 10.0.
            if (exposureTime != 0) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, String.valueOf(1.0f * exposureTime / 1000000.0f));
            }
            // saveAttributes rewrites the file in place, so the image must already be fully
            // written and closed before this method runs.
            exifInterface.saveAttributes();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * ByteArrayOutputStream that starts with a 1024-byte buffer and exposes its internal array
     * through getBytes.
     */
    public static final class ExposedByteArrayStream extends ByteArrayOutputStream {
        public ExposedByteArrayStream() {
            super(1024);
        }

        /**
         * Returns the backing array itself, not a copy; only the first size() bytes are valid, and
         * further writes may replace the array as it grows.
         */
        public final byte[] getBytes() {
            return buf;
        }
    }

    // 把BMP数据写入到文件中
    public static boolean writeBitmapToFile(String strOutPutFileName, Bitmap bitmap) {
        // Compresses bitmap to JPEG at quality 100 into a fresh file and then recycles the bitmap,
        // so the caller must not use it afterwards. A null name becomes external storage
        // DCIM/<current millis>.jpg.
        if (strOutPutFileName == null) {
            strOutPutFileName = Environment
                    .getExternalStorageDirectory()
                    + "/DCIM/"
                    + System.currentTimeMillis()
                    + ".jpg";
        }
        createSubDir(strOutPutFileName);
        if (bitmap == null) {
            Log.e(TAG, "bitmap is null");
            return false;
        }
        FileOutputStream m_fileOutputStream = null;
        File m_fileOut = new File(strOutPutFileName);
        if (m_fileOut.exists()) {
            m_fileOut.delete();
        }
        try {
            if (!m_fileOut.createNewFile()) {
                Log.e(TAG, "can not create file");
                return false;
            }
            m_fileOutputStream = new FileOutputStream(m_fileOut);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutputStream);
            bitmap.recycle();
        } catch (IOException e) {
            return false;
        } finally {
            if (m_fileOutputStream != null) {
                try {
                    m_fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Quality 0 selects getJpegQuality. The try-with-resources closes the stream before
     * writeExifAttributes reopens the file, and an IOException returns before EXIF is touched.
     */
    public static void saveJpg(Bitmap bitmap, String path, int jpegQuality, int degree, long originalTime, float gpsLat, float gpsLong, int iso, long exposureTime)  {
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality == 0 ? getJpegQuality() : jpegQuality, out);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return;
        }

        writeExifAttributes(path, degree, originalTime, gpsLat, gpsLong, iso, exposureTime);
    }

    /**
     * Writes three files from one frame: the input bytes as .nv12, the possibly swapped bytes as
     * .nv21, and the JPEG with EXIF. With swapUV false the data is taken as NV21 already, so both
     * dumps hold the same bytes.
     */
    public static void saveNv12ToJpeg(byte[] data, boolean swapUV, int width, int height, int stride, int jpegQuality,
                                      int degree, long originalTime, float gpsLat, float gpsLong, int iso,
                                      long exposureTime, String strOutFileName) {
        // The chroma part is half the Y size; e.g. stride 4096, height 3000 gives ySize 12,288,000
        // and uvSize 6,144,000.
        int ySize = stride * height;
        int uvSize = ySize / 2;
        byte[] nv21;
        if (swapUV) {
            // 交换 UV 顺序，NV12 转 NV21
            nv21 = new byte[ySize + uvSize];
            System.arraycopy(data, 0, nv21, 0, ySize);
            // Swaps the two bytes of every chroma pair, turning U,V order into V,U; stepping by
            // two keeps index and index + 1 within one pair.
            for (int i = 0; i < uvSize; i += 2) {
                int index = ySize + i;
                nv21[index] = data[index + 1];
                nv21[index + 1] = data[index];
            }
        } else {
            nv21 = data;
        }
        Log.d(TAG, "saveNv12ToJpeg,width: " + width + ",height: " + height + ",stride: " + stride);
        // Dump names replace each .jpg in the path with the size plus extension; e.g. /x/IMG.jpg
        // at 4000x3000 yields /x/IMG4000x3000.nv12 and /x/IMG4000x3000.nv21. Without .jpg in the
        // name both dumps go to strOutFileName itself and the JPEG then overwrites them.
        writeBufferToFile(strOutFileName.replace(".jpg", width + "x" + height + ".nv12"), data);
        writeBufferToFile(strOutFileName.replace(".jpg", width + "x" + height + ".nv21"), nv21);
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, new int[]{stride, stride});
        try (FileOutputStream out = new FileOutputStream(strOutFileName)) {
            image.compressToJpeg(new Rect(0, 0, width, height), jpegQuality, out);
            writeExifAttributes(strOutFileName, degree, originalTime, gpsLat, gpsLong, iso, exposureTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ARGB_8888 bitmap from rgb, which must hold at least width * height packed pixels
     * in row order, encodes it to path and stamps EXIF. Returns null only when the file cannot be
     * opened; a failed close is logged and path is still returned.
     */
    public static String saveRgb2Jpg(int[] rgb, String path, int jpegQuality, int width, int height, int degree,
                                     long originalTime, float gpsLat, float gpsLong, int iso, long exposureTime) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality == 0 ? getJpegQuality() : jpegQuality, out);
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        writeExifAttributes(path, degree, originalTime, gpsLat, gpsLong, iso, exposureTime);
        return path;
    }

    /**
     * Writes already-encoded JPEG bytes verbatim and then stamps EXIF; the name is returned
     * whether or not either step succeeded.
     */
    public static String saveJpeg(byte[] data, String strOutFileName, int degree, long originalTime,  float gpsLat, float gpsLong, int iso, long exposureTime) {
        Log.d(TAG, "saveJpeg,fileName: " + strOutFileName);
        writeBufferToFile(strOutFileName, data);
        writeExifAttributes(strOutFileName, degree, originalTime, gpsLat, gpsLong, iso, exposureTime);
        return strOutFileName;
    }

    /**
     * Stores the bytes through MediaStore instead of a direct file write, logs the indexed dates,
     * then stamps EXIF at strOutFileName, which takes effect only if that path names the stored
     * file.
     */
    public static String saveJpeg(Context context, byte[] data, String strOutFileName, int degree, long originalTime,
                                  float gpsLat, float gpsLong, int iso, long exposureTime) {
        Log.d(TAG, "saveJpeg,fileName: " + strOutFileName + ",originalTime: " + originalTime);
        saveImageToMediaStore(context, data, strOutFileName, originalTime);
        // The display name is everything after the last slash, the same DISPLAY_NAME
        // saveImageToMediaStore inserted; the returned date is not used here.
        queryImageDateAdded(context, strOutFileName.substring(strOutFileName.lastIndexOf("/") + 1));
        writeExifAttributes(strOutFileName, degree, originalTime, gpsLat, gpsLong, iso, exposureTime);
        return strOutFileName;
    }

    /**
     * Zeros for every optional argument make writeExifAttributes set only the orientation.
     */
    public static String saveJpeg(byte[] data, String strOutFileName, int degree) {
        return saveJpeg(data,strOutFileName,degree,0L,0f,0f,0,0L);
    }



    /**
     * Looks up images by exact DISPLAY_NAME and returns DATE_ADDED in seconds from the first
     * matching row, or -1 when nothing matches or the query throws. With duplicate names the
     * provider's first row wins, since no sort order is given.
     */
    public static long queryImageDateAdded(Context context, String displayName) {
        String[] projection = {
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID
        };

        String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{displayName};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                int dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

                long dateAddedSec = cursor.getLong(dateAddedColumn);
                long dateModifiedSec = cursor.getLong(dateModifiedColumn);
                long dateTakenSec = cursor.getLong(dateTakenColumn);

                Log.d(TAG, "文件名：" + displayName + " → DATE_ADDED（秒）：" + dateAddedSec
                        + ",dateModifiedSec: " + dateModifiedSec + ",dateTakenSec: " + dateTakenSec);
                Log.d(TAG, "转换为毫秒戳：" + (dateAddedSec * 1000));
                // The value returned is in seconds; the millisecond form is only logged.
                return dateAddedSec;
            } else {
                Log.e(TAG, "未找到文件名：" + displayName + " 的图片");
            }
        } catch (Exception e) {
            Log.e(TAG, "查询 DATE_ADDED 失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 创建所需要的子目录
     */
    public static boolean createSubDir(String strOutFileName) {
        // Creates every missing directory above strOutFileName and returns true for any non-null
        // name, whether or not mkdirs succeeded.
        if (strOutFileName == null) {
            return false;
        }
        // The name must contain a slash: with none, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        String strPara = strOutFileName.substring(0,
                strOutFileName.lastIndexOf("/"));
        String strPara1 = strPara;
        File m_fileOut = new File(strPara1);
        if (!m_fileOut.exists()) {
            m_fileOut.mkdirs();
        }
        return true;
    }

    // 把纹理数据读出并写入到指定文件中
    public static void dumpTextureToFile(String name, int currentTexture,
                                         int width, int height) {
        // Reads width x height RGBA pixels from a 2D texture through a temporary framebuffer and
        // writes them raw to name, truncating any old file; e.g. 1920x1080 gives 8,294,400 bytes,
        // bottom row first as glReadPixels returns them.
        createSubDir(name);
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                currentTexture, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);
        // The framebuffer is deleted once the pixels are in buf, which also returns the binding to
        // the default framebuffer.
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        writeBufferToFile(name, buf, false);
    }

    // 把纹理数据读出，上下翻转后保存为指定的 PNG 文件
    public static void dumpTextureToPng(String name, int currentTexture,
                                        int width, int height, boolean isOes) {
        // Same read as dumpTextureToFile, optionally attaching an external OES texture, then
        // mirrors the image vertically and writes it as a PNG.
        createSubDir(name);
        Bitmap finalBitMap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                isOes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                        : GLES20.GL_TEXTURE_2D, currentTexture, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        finalBitMap.copyPixelsFromBuffer(buf);
        Matrix m = new Matrix();
        // glReadPixels delivers the bottom row first, so scaling y by -1 about the center puts the
        // top row back at the top of the saved image.
        m.postScale(1, -1, width / 2.0f, height / 2.0f);
        m.postTranslate(0, height);
        Bitmap flippedBitmap = Bitmap.createBitmap(finalBitMap, 0, 0, width, height, m,
                true);
        OutputStream fout = null;
        File imageFile = new File(name);
        try {
            fout = new FileOutputStream(imageFile);
            flippedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // 复制 assets 目录下所有文件，返回与 key 匹配的 cfg 文件路径
    public static String copyAllToDirectory(Context context, String assetPath, String key) {
        // Copies every asset under assetPath like the two-argument overload but returns a config
        // path: the last copied path containing _<key>.cfg, or with a null or empty key the last
        // path containing .cfg. Returns null when the listing fails or nothing matches.
        AssetManager assetManager = context.getAssets();
        String[] files = null;

        try {
            files = assetManager.list(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "err path : " + assetPath);
            return null;
        }

        String basePath = null;
        String cfgPath = null;
        for (String filename : files) {
            String temp = PathHelper.concat(assetPath, filename);
            File targetFile = new File(context.getFilesDir(), temp);
            temp = checkAndCopyAssetDataToFile(context, temp, targetFile.getAbsolutePath());
            if (basePath == null) {
                File t = new File(temp);
                basePath = t.getParent();
            }
            if (temp.contains(".cfg")) {
                // Example: key front accepts .../model_front.cfg and rejects .../model_back.cfg; a
                // later match in listing order replaces an earlier one.
                if (key == null || key.isEmpty() || temp.contains("_" + key + ".cfg")) {
                    cfgPath = temp;
                }
            }
        }
        Log.d(TAG, "copyAllToDirectory,path: " + basePath);
        return cfgPath;
    }

    // 当前版本首次使用、目标文件不存在或强制覆盖时，从 assets 复制文件
    public static String checkAndCopyAssetDataToFile(Context context, String assetName, String strOutFileName) {
        // Returns where the asset ends up and copies it only when the target is missing, on the
        // first call for this asset under the current app version, or when getCfgOverride is true.
        String versionName;
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the asset name is used as the version name part of the key.
            versionName = assetName;
        }
        int versionCode;
        try {
            versionCode = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }
        // The preferences file is named <versionName>_<versionCode> and the flag key adds
        // _<assetName>, so after an app update no flags exist yet and each asset is copied again
        // on its first call.
        String versionKey = versionName + "_" + versionCode;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(versionKey, Context.MODE_PRIVATE);
        // The flag is written back as false right after reading true; apply saves it
        // asynchronously, so the local firstUse value is what drives this call.
        boolean firstUse = sharedPreferences.getBoolean(versionKey + "_" + assetName, true);
        if (firstUse) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(versionKey + "_" + assetName, false);
            editor.apply();
        }
        // A null target, or any non-null mSpf, sends the copy to BstConfigFiles/<asset> on
        // external storage and discards the caller's path; mkdir creates only the base folder, and
        // createSubDir adds deeper ones during the copy.
        if (strOutFileName == null || mSpf != null) {
            new File(Environment.getExternalStorageDirectory(), "BstConfigFiles/").mkdir();
            strOutFileName = new File(Environment.getExternalStorageDirectory(),
                    DiagnosticLog.concat("BstConfigFiles/", assetName)).getAbsolutePath();
        }
        if (!new File(strOutFileName).exists() || firstUse || getCfgOverride()) {
            copyAssetDataToSD(context, assetName, strOutFileName);
            Log.d(TAG, "checkAndCopyAssetDataToFile,strOutFileName =" + strOutFileName);
        }
        return strOutFileName;
    }

    // 把 assets 中的文件复制到指定路径
    public static void copyAssetDataToSD(Context context, String assetName, String strOutFileName) {
        // Creates parent directories, then streams the asset to strOutFileName in 4 MiB chunks,
        // overwriting any existing file. Errors are printed and not rethrown, and the streams are
        // closed on each path.
        Log.i(TAG, "copyAssetDataToSD: " + strOutFileName);
        createSubDir(strOutFileName);
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(assetName);
            myOutput = new FileOutputStream(strOutFileName);
            byte[] buffer = new byte[4 * 1024 * 1024];
            int length;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
            // read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (myOutput != null) {
                    myOutput.flush();
                }
                if (myInput != null) {
                    myInput.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads a whole file into one array with a single read call and returns null if the file
     * cannot be opened, the read throws, or fewer bytes than the file length arrive. The length is
     * cast to int, so files must be under 2 GiB.
     */
    public static byte[] readYUVFile(String inputFilePath) {
        FileInputStream fes;
        try {
            fes = new FileInputStream(inputFilePath);
        } catch (FileNotFoundException e1) {
            return null;
        }

        File file = new File(inputFilePath);
        int size = (int) file.length();
        byte[] buffer = new byte[size];
        int bytesRead;
        try {
            bytesRead = fes.read(buffer);
            fes.close(); // 关闭文件流
        } catch (IOException e) {
            return null;
        }
        if (bytesRead != size) {
            System.out.println("读取的字节数与文件大小不匹配");
            return null;
        }

        return buffer;
    }

    /**
     * Inserts a MediaStore row and streams data into it. Returns null if the insert or the write
     * fails. DATE_ADDED, DATE_MODIFIED and DATE_TAKEN come from the create-time property when it
     * is nonzero, otherwise from originalTime in milliseconds divided by 1000, e.g. 5500 becomes
     * 5; DATE_TAKEN takes milliseconds.
     */
    public static Uri saveImageToMediaStore(Context context, byte[] data, String outFileName, long
            originalTime) {
        // Derives DISPLAY_NAME and TITLE from outFileName, e.g. /sdcard/DCIM/Camera/IMG_1.jpg
        // gives IMG_1.jpg and IMG_1; the name after the last slash must contain a dot, otherwise
        // substring throws.
        String tmpPath = outFileName.toLowerCase();
        int startInd = tmpPath.indexOf("sdcard") + 6 + 1;
        String subDir = tmpPath.substring(startInd, outFileName.lastIndexOf("/"));
        String configFileName = outFileName.substring(outFileName.lastIndexOf("/") + 1);
        String configModelName = configFileName.substring(0, configFileName.lastIndexOf("."));
        // 准备文件的元数据
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, configFileName);
        values.put(MediaStore.MediaColumns.TITLE, configModelName);
        long jpegCreateTime = getJpegCreateTime();
        values.put(MediaStore.MediaColumns.DATE_ADDED, jpegCreateTime == 0 ? originalTime / 1000 : jpegCreateTime);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, jpegCreateTime == 0 ? originalTime / 1000 : jpegCreateTime);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, jpegCreateTime == 0 ? originalTime : jpegCreateTime * 1000);
        values.put(MediaStore.MediaColumns.SIZE, data.length);
        Log.e(TAG, "values: " + values);
        // From Build.VERSION_CODES.Q on, the row gets a RELATIVE_PATH under a standard collection
        // folder and the provider places the file; earlier versions put the absolute path into
        // DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = null;
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 确保filePath以rootPath开头
            if (outFileName.startsWith(rootPath)) {
                // 截取rootPath之后的路径
                // The folders between rootPath and the file name, e.g. "DCIM/Camera/"
                String remainingPath = outFileName.substring(rootPath.length() + 1, outFileName.lastIndexOf("/") + 1);
                // The separator after the first folder, if any
                int separatorIndex = remainingPath.indexOf(File.separator);
                // With root /storage/emulated/0: .../Pictures/Trip/a.jpg keeps Pictures/Trip/,
                // .../Foo/Bar/a.jpg becomes Pictures/Foo/Bar/, and a file directly in the root
                // leaves remainingPath empty, so the else branch uses plain Pictures.
                if (separatorIndex != -1) {
                    // 提取第一个子文件夹的名字
                    String firstFolderName = remainingPath.substring(0, separatorIndex);
                    // 比较第一个子文件夹的名字与Environment.DIRECTORY_DOWNLOADS、Environment.DIRECTORY_DCIM、Environment.DIRECTORY_PICTURES
                    if (firstFolderName.equals(Environment.DIRECTORY_PICTURES) || firstFolderName.equals(Environment.DIRECTORY_DOWNLOADS) || firstFolderName.equals(Environment.DIRECTORY_DCIM)) {
                        // 重新组合路径
                        relativePath = firstFolderName + File.separator + remainingPath.substring(separatorIndex + 1);
                    } else {
                        // 其他路径放到 Pictures 目录下
                        String picturesPrefix = Environment.DIRECTORY_PICTURES + File.separator;
                        // 重新组合路径
                        relativePath = picturesPrefix + remainingPath;
                    }
                } else {
                    relativePath = Environment.DIRECTORY_PICTURES;
                }
            } else {
                // Paths outside the external storage root, such as app-private directories, are
                // filed under Pictures.
                relativePath = Environment.DIRECTORY_PICTURES;
            }
            Log.e(TAG, "relativePath: " + relativePath + ",subDir: " + subDir);
            if (relativePath != null) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            }
            // IS_PENDING 0 makes the row visible at once rather than after the bytes below are
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
        } else {
            values.put(MediaStore.Images.Media.DATA, outFileName);
        }
        // insert returns null when the provider rejects the row, and the method then returns null
        // without writing.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                outputStream.write(data);
                return uri;
            } catch (Exception e) {
                // A failed write deletes the inserted row so no empty entry is left in MediaStore.
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
        }
        return null;
    }
    /**
     * 将RGB数据转换为YUV数据
     * @param yuv_buf YUV数据存储的数组
     * @param rgb_buf RGB数据存储的数组
     * @param width 图像的宽度
     * @param height 图像的高度
     */
    public static void rgb2yuv(byte[] yuv_buf, int[] rgb_buf, int width, int height) {
        // frameSize表示图像的总像素数
        int frameSize = width * height;
        // i 用于遍历每一列，j 为 UV 数据的写入偏移
        int i = 0, j = 0;
        // u、v、y 为当前像素的分量值，yp 为当前像素的下标
        int u = 0, v = 0, y = 0, yp = 0;

        // 开始遍历图像的每个像素
        for (int ij = 0; ij < height; ij++) {
            // Writes NV21 into yuv_buf, which must hold at least width * height * 3 / 2 bytes:
            // luma at yp, then one V,U pair per 2x2 block at frameSize + j, taken from the block's
            // top-left pixel. Width and height should be even for the pairs to fill the chroma
            // part exactly; e.g. 4x2 writes 8 luma bytes and pairs at 8..11.
            for (i = 0; i < width; i++, ++yp) {
                // 获取当前像素的RGB值
                int rgb = rgb_buf[yp];

                // 计算Y分量
                y = ((66 * ((rgb & 0xFF0000) >> 16) + 129 * ((rgb & 0x00FF00) >> 8) + 25 * (rgb & 0x0000FF) + 128) >> 8) + 16;
                // 计算U和V分量
                u = ((-38 * ((rgb & 0xFF0000) >> 16) - 74 * ((rgb & 0x00FF00) >> 8) + 112 * (rgb & 0x0000FF) + 128) >> 8) + 128;
                v = ((112 * ((rgb & 0xFF0000) >> 16) - 94 * ((rgb & 0x00FF00) >> 8) - 18 * (rgb & 0x0000FF) + 128) >> 8) + 128;

                // 将计算得到的Y存入YUV数组中
                yuv_buf[yp] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));

                // 只对偶数行、偶数列的像素进行下采样
                if ((ij % 2 == 0) && (i % 2 == 0)) {
                    // 将计算得到的U和V分量存入YUV数组中
                    yuv_buf[frameSize + j++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    // Values are clamped inline by the same 0..255 rule as clampToByte, and V is
                    // stored before U, the NV21 order.
                    yuv_buf[frameSize + j++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
            }
        }
    }

    /**
     * True only when the capture dump property parses to exactly 1; unset reads "0", and
     * non-numeric text gives false.
     */
    public static boolean isCaptureDump() {
        try {
            return Integer.parseInt(BstFileUtil.getSystemProperty(BstFileUtil.PROP_KEY_CAPTURE_DUMP, "0")) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Same rule as isCaptureDump, applied to the preview dump property.
     */
    public static boolean isPreviewDump() {
        try {
            return Integer.parseInt(BstFileUtil.getSystemProperty(BstFileUtil.PROP_KEY_PREVIEW_DUMP, "0")) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) by reflection; any failure,
     * such as the class or method being unreachable, prints the stack trace and returns
     * defaultValue. The Class object passed to invoke is ignored for a static method.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        Class clz;
        try {
            clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            return (String) method.invoke(clz, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * On by default: unset reads "1", and even a value that fails to parse returns true; only a
     * number other than 1 turns it off.
     */
    public static boolean getPropAlgoEnable() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_KEY_ALGO_ENABLE, "1")) == 1;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Off unless the property parses to exactly 1.
     */
    public static boolean getPropSavePreJpg() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_SAVE_PRE_JPG, "0")) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unset means on because the default is "1", but a value that fails to parse turns it off, the
     * opposite of getPropAlgoEnable.
     */
    public static boolean getPropWaterMark() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_KEY_WATER_MARK, "1")) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "yes" gives
     * false. When true, checkAndCopyAssetDataToFile recopies assets on every call.
     */
    public static boolean getCfgOverride() {
        try {
            return Boolean.parseBoolean(getSystemProperty(PROP_KEY_CFG_OVERRIDE, "false"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the raw integer, 0 when unset or unparsable.
     */
    public static int getLogOverride() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_KEY_LOG_OVERRIDE, "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * This getter has no catch, so a non-numeric property value throws NumberFormatException to
     * the caller.
     */
    public static boolean isJniBypass() {
        return Integer.parseInt(getSystemProperty(PROP_KEY_BYPASS_JNI, "0")) == 1;
    }

    /**
     * Logging is on if the aarLog switch property equals "true", the build type is userdebug, or
     * forceLogOn is set.
     */
    public static boolean isLogOn() {
        String buildType = getSystemProperty("ro.build.type", "");
        String userSwitch = getSystemProperty("debug.bst.aarLog.on", "");
        return userSwitch.equals("true") || buildType.equals("userdebug") || forceLogOn;
    }


    /**
     * saveImageToMediaStore treats a nonzero value as seconds: it goes straight into DATE_ADDED
     * and DATE_MODIFIED and is multiplied by 1000 for DATE_TAKEN. 0, both the default and the
     * parse-failure result, means the capture time is used instead.
     */
    public static long getJpegCreateTime() {
        try {
            return Long.parseLong(getSystemProperty(PROP_KEY_CREATE_TIME, "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Default and parse-failure result are both 92; the parsed number reaches the JPEG encoders
     * unchecked, and those accept only 0..100.
     */
    public static int getJpegQuality() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_KEY_JPEG_QUALITY, "92"));
        } catch (Exception e) {
            return 92;
        }
    }

    /**
     * Prefers app-specific external storage, falls back to the internal files directory, and
     * passes the chosen path and "/" to PathHelper.appendAll; /sdcard/DCIM/Camera is used only if
     * both lookups return null.
     */
    public static String getDumpPath(Context context) {
        File fristPath = context.getExternalFilesDir(null);
        if (null == fristPath) {
            fristPath = context.getFilesDir();
        }
        return PathHelper.appendAll(new StringBuilder(), (fristPath == null ? "/sdcard/DCIM/Camera" : fristPath.getAbsolutePath()), "/");
    }

    /**
     * Returns the parsed integer, or 0 when unset or unparsable.
     */
    public static int getForceWaterMarkType() {
        try {
            return Integer.parseInt(getSystemProperty(PROP_FORCE_WATER_MARK_TYPE, "0"));
        } catch (Exception e) {
            return 0;
        }
    }
}
