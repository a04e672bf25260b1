/*
 * Wraps a per-instance native purple fringe removal object whose handle is kept in mNativeObj. The
 * constructor creates the native object, and jniBstPFRInit turns a config asset into a file path
 * and initialises that object with it. The jniBstPFRProcess overloads then run the filter on a
 * ByteBuffer pair or a single byte array, and jniBstPFRUnInit and release tear it down. mInitiated
 * records whether the last init succeeded, and processing or version calls made without it return
 * -1 or an empty string. All public methods are synchronized on the instance, so calls on one
 * filter never overlap.
 */
package com.caltevan.bstPurpleFringeRemove;

import android.content.Context;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;

import java.io.File;
import java.nio.ByteBuffer;

public class BstPFRFilter {
    /**
     * Native handle: 0 until the constructor assigns it, and 0 again after release.
     */
    private long mNativeObj;
    private Logger2 mLogger;

    private boolean mInitiated;

    private String TAG;

    private boolean mIsLogOn;

    private String mDumpPath = "/sdcard/pfr/";

    static {
        System.loadLibrary("jniBstPFR");
    }

    public interface Logger2 {

    }

    private native long nativeCreateObj(long mNativeObj, String name,boolean isLogOn);
    private native int nativeBstPFRInit(long mNativeObj, String[] cfgPath);
    private native int nativeDeleteObj(long mNativeObj);

    //Start the conversion
    private native int nativeBstPFRProcess(long mNativeObj, ByteBuffer inBuf, ByteBuffer outBuf, int width, int height, int stride,
                                           int inputSubsampleType, int outputSubsampleType, int mode, byte[]dumpName, int strLen, int strBLen);

    private native int nativeBstPFRProcessBytes(long mNativeObj, byte[] In, int width, int height, int stride,
                                        int inputSubsampleType, int outputSubsampleType, int mode, byte[]dumpName, int strLen, int strBLen);

    //Release
    private native int nativeBstPFRUnInit(long mNativeObj);
    private native String nativeGetVersion(long mNativeObj);

    /**
     * Log callback invoked from native code
     * **/
    private void bstLogCallBack(String tag, String msg, int level) {
        // Messages reach the FileLogger singleton at info level only when a logger was passed to
        // the constructor; otherwise they are discarded.
        if (mLogger != null) {
            FileLogger.getInstance(null).info(tag, msg);
        }
    }

    public BstPFRFilter(String filterName, Logger2 logger) {
        TAG = filterName;
        mIsLogOn = BstFileUtil.isLogOn();
        // mNativeObj still holds its default 0 here, since nothing assigns it before this call.
        mNativeObj = nativeCreateObj(mNativeObj, TAG,mIsLogOn);
        mLogger = logger;
    }

    /**
     * Get cfg path
     *
     * @param context {@link Context}
     * @return String[] Cfg Paths
     */
    private static String[] getCfgPath(Context context,String cfgPath, boolean isWriteBurstCfg) {
        // Example: cfgPath "2x" gives the asset name
        // bst/purplefringeremove/control_param_pfremove_2x.cfg. The target file uses the same
        // relative path under the app files directory.
        String pathName[] = new String[]{"bst/purplefringeremove/control_param_pfremove_"+cfgPath+".cfg"};
        String cfgPathName[]  = new String[pathName.length];
        for (int i =0; i < pathName.length; i ++){
            File file = new File(context.getFilesDir(), pathName[i]);
            cfgPathName[i] = BstFileUtil.checkAndCopyAssetDataToFile(context, pathName[i], file.getAbsolutePath());
        }

        return cfgPathName;
    }

    /**
     * Init PFR Filter
     *
     * @return int 0 if success
     */
    public synchronized int jniBstPFRInit(Context context, String cfgPath, boolean isWriteBurstCfg) {
        String path[] = getCfgPath(context, cfgPath, isWriteBurstCfg);
        return jniBstPFRInit(path);
    }

    /**
     * Start the conversion
     *
     * @return int -1 if the filter is not initiated, otherwise the native result
     */
    public synchronized int jniBstPFRProcess(ByteBuffer inBuf, ByteBuffer outBuf, int width, int stride, int height,
                                            int inputSubsampleType, int outputSubsampleType, int mode, byte[]dumpname, int strLen, int strBLen) {
        if (!mInitiated) {
            return -1;
        }
        return nativeBstPFRProcess(mNativeObj, inBuf, outBuf, width, height, stride, inputSubsampleType, outputSubsampleType, mode, dumpname, strLen, strBLen);
    }

    /**
     * Init Filter
     *
     * @return int 0 if success
     */
    public synchronized int jniBstPFRInit(String[] pathName) {
        // Calling init again first uninitialises the current state, so each repeat native init
        // follows an uninit attempt.
        if (mInitiated) {
            jniBstPFRUnInit();
        }

        int ret = nativeBstPFRInit(mNativeObj, pathName);
        // Only a result of 0 marks the filter ready for processing.
        mInitiated = ret == 0;
        return ret;
    }

    /**
     * Start the conversion
     *
     * @return int -1 if the filter is not initiated, otherwise the native result
     */
    public synchronized int jniBstPFRProcess(byte[] inBytes, int width, int stride, int height,
                                            int inputSubsampleType, int outputSubsampleType, int mode, byte[]dumpname, int strLen, int strBLen) {
        if (!mInitiated) {
            return -1;
        }

        return nativeBstPFRProcessBytes(mNativeObj, inBytes, width, height, stride, inputSubsampleType, outputSubsampleType, mode, dumpname, strLen, strBLen);
    }

    /**
     * UnInit Filter
     */
    public synchronized int jniBstPFRUnInit() {
        if  (!mInitiated) {
            return -1;
        }

        int ret = nativeBstPFRUnInit(mNativeObj);
        // A 0 result clears mInitiated. Any other result leaves it true, so a later init attempts
        // the uninit again.
        mInitiated = ret != 0;
        return ret;
    }

    /**
     * Get Filter Version
     */
    public synchronized String jniGetVersion() {
        if  (!mInitiated) {
            return "";
        }

        return nativeGetVersion(mNativeObj);
    }

    public synchronized void release() {
        if (mLogger != null) {
            FileLogger.getInstance(null).info(TAG, "release ");
        }
        // The native object is deleted whether or not it was uninitialised first, and the handle
        // is then zeroed.
        nativeDeleteObj(mNativeObj);
        mNativeObj = 0;
        mInitiated = false;
    }
}
