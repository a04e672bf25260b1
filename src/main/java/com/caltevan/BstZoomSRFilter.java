/*
 * Wraps a native zoom super-resolution library through static init, process, uninit and version
 * calls. bstZoomSRInit turns a versioned config asset and a fixed model asset into file paths and
 * passes them to native init. The two process methods then pass image buffers or byte arrays, with
 * sizes, strides, scales and a mode, straight to native code. Every native call except the version
 * query holds mLock, so init, processing and uninit never overlap across threads.
 */
package com.caltevan;

import android.content.Context;
import android.util.Log;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;

import java.io.File;
import java.nio.ByteBuffer;

public class BstZoomSRFilter {
    private static final String TAG = "BstZoomSRFilter";
    /**
     * Class-wide lock guarding init, both process calls and uninit; the class keeps no
     * per-instance state.
     */
    private static final Object mLock = new Object();
    private static Logger2 mLogger;
    static {
        System.loadLibrary("jniBstZoomSR");
    }
    /**
     * Has no methods; a non-null instance set through setLogger only selects file logging in
     * bstLogCallBack.
     */
    public interface Logger2 {
    }

    private static native int nativeBstZoomSR(ByteBuffer input, ByteBuffer output, int inWidth,
            int inHeight, int inStride, int outWidth, int outHeight, int outStride, int srcScale, int dstScale, int mode);

    private static native int nativeBstZoomSRBytes(byte[] input, byte[] output, int inWidth,
            int inHeight, int inStride, int outWidth, int outHeight, int outStride, int srcScale, int dstScale, int mode);


    public static void setLogger(Logger2 logger) {
        mLogger = logger;
    }
    @SuppressWarnings("unused")
    public static void bstLogCallBack(String tag, String msg) {
        // With a logger set, messages go to the FileLogger singleton at info level and the Logger2
        // object itself is never called; otherwise they go to logcat at debug level.
        if (mLogger != null) {
            Logger2 logger = mLogger;
            if (logger != null) {
                FileLogger.getInstance(null).info(tag, msg);
            }
        } else {
            Log.d(tag, msg);
        }
    }

    public static boolean bstZoomSRInit(Context context, String version) {
        synchronized (mLock) {
            boolean valid = false;
            // Example: version "v2" gives "bst/zoomsr/bst_zoomSR_v2.cfg". Native init receives the
            // config path first and the model path second.
            String[] assetPath = {"bst/zoomsr/bst_zoomSR_" + version + ".cfg",
                    "bst/zoomsr/zoomSR.tflite"};
            String[] path = new String[assetPath.length];
            for (int i = 0; i < assetPath.length; i++) {
                String filename = assetPath[i];
                // Each target sits under the app files directory at the same relative path as its
                // asset name.
                File cfgFile = new File(context.getFilesDir(), filename);
                Log.d(TAG, "cfgFile: " + filename + " path: " + cfgFile);
                path[i] = BstFileUtil.checkAndCopyAssetDataToFile(context, filename, cfgFile.getAbsolutePath());
            }

            // Only a native result of 0 counts as success; any other code yields false.
            if (nativeBstZoomSRInit(path) == 0) {
                valid = true;
            }
            return valid;
        }
    }

    public static int bstZoomSR(ByteBuffer input, ByteBuffer output, int inWidth,
                                         int inHeight, int inStride, int outWidth, int outHeight, int outStride,
                                int srcScale, int dstScale, int mode) {
        synchronized (mLock) {
            return nativeBstZoomSR(input, output, inWidth, inHeight, inStride, outWidth, outHeight, outStride, srcScale, dstScale, mode);
        }
    }

    public static int bstZoomSRBytes(byte[] input, byte[] output, int inWidth,
                                     int inHeight, int inStride, int outWidth, int outHeight, int outStride,
                                     int srcScale, int dstScale, int mode) {
        synchronized (mLock) {
            return nativeBstZoomSRBytes(input, output, inWidth, inHeight, inStride, outWidth, outHeight, outStride, srcScale, dstScale, mode);
        }
    }

    public static boolean bstZoomSRUninit() {
        synchronized (mLock) {
            return nativeBstZoomSRUninit();
        }
    }

    /**
     * Unlike the other entry points, this call takes no lock.
     */
    public static String bstZoomSRGetLibVersion(){
        return nativeGetVersion();
    }

    private static native String nativeGetVersion();

    private static native int nativeBstZoomSRInit(String[] cfgPath);

    private static native boolean nativeBstZoomSRUninit();
}
