/*
 * Wraps one native DSLR processing object, whose handle is created in the constructor and passed
 * to every native call. Initialisation loads a list of config files. The process and version calls
 * only reach native code while mInitiated is true. release() deletes the handle. Every public
 * method is synchronized on the instance. The constructor and the native log callback are not
 * synchronized.
 */
package com.caltevan.dslr;

import android.content.Context;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;

import java.io.File;
import java.nio.ByteBuffer;

public class BstDslrFilter {

    private String TAG;
    /**
     * Handle from nativeCreateObj; it is reset to 0 by release().
     */
    private long mNativeObj = 0;
    private boolean mIsLogOn = false;
    /**
     * Set only when native init returns 0. While false, both process methods return -1 and the
     * version call returns "".
     */
    private boolean mInitiated;
    /**
     * Acts only as an on/off switch for logging: messages go to the FileLogger singleton, not to
     * this listener.
     */
    private LogListener mLogger;
    private String mDumpPath = "/sdcard/DSLR/";

    private native long nativeCreateObj(long obj, String tag,boolean isLog);

    private native String nativeGetVersion(long obj);

    private native int nativeBstDSLRInit(long obj, String[] model_file_names, int processType, int is_debug_mode);

    private native int nativeBstDSLRUnInit(long obj);

    private native int nativeBstDSLRProcess(long obj,ByteBuffer inPut, ByteBuffer output, int width,int stride, int height, int imgCount, int processType, byte[] info);

    private native int nativeBstDSLRProcessBytes(long obj,byte[] inPut, int width,int stride, int height, int imgCount, int processType, byte[] output);

    private native int nativeDeleteObj(long obj);


    /**
     * Resolves the single encode config file for simpleName through getCfgPath, then initialises
     * with that one-element list.
     */
    public synchronized int jniBstDSLRInit(Context context, int processType, int is_debug_mode, String simpleName, boolean is4ExportControlParam) {
        String[] modelFileNames = getCfgPath(context, simpleName, is4ExportControlParam);
        return jniBstDSLRInit( modelFileNames,  processType,  is_debug_mode);
    }

    public synchronized int jniBstDSLRInit(String[] model_file_names, int processType, int is_debug_mode) {
        // An object that is already initialised is uninitialised before it is initialised again.
        if (mInitiated) {
            int uninit_ret = jniBstDSLRUnInit();
        }
        int ret = nativeBstDSLRInit(mNativeObj, model_file_names, processType, is_debug_mode);
        // Native init returns 0 on success. Any other code leaves the object uninitialised.
        mInitiated = (ret == 0) ? true : false;
        return ret;
    }

    public synchronized int jniBstDSLRUnInit() {
        if (mInitiated == false) {
            return -1;
        }
        int ret = nativeBstDSLRUnInit(mNativeObj);
        // If native uninit fails with a nonzero code, the object still counts as initialised, so
        // process calls keep reaching native code.
        mInitiated = (ret != 0) ? true : false;
        return ret;
    }

    public synchronized int jniBstDSLRProcess(ByteBuffer inPut, ByteBuffer output, int width,int height, int stride, int imgCount, int processType, byte[] info){

        if (mInitiated == false) {
            return -1;
        }
        // The public signature takes width, height, stride, but the native call takes width,
        // stride, height, so the order is swapped here.
        int ret = nativeBstDSLRProcess(mNativeObj,inPut, output,width,stride,height,imgCount,processType,info);
        return ret;
    }
    public synchronized int jniBstDSLRProcess(byte[] inPut, int width,int height, int stride, int imgCount, int processType, byte[] output){

        if (mInitiated == false) {
            return -1;
        }
        // Same width/stride/height reordering as the ByteBuffer variant.
        int ret = nativeBstDSLRProcessBytes(mNativeObj,inPut, width,stride,height,imgCount,processType, output);
        return ret;
    }
    public synchronized String jniGetVersion() {
        if (mInitiated == false) {
            return "";
        }
        String ip = nativeGetVersion(mNativeObj);
        return ip;
    }

    public synchronized void release() {
        if (mLogger!=null){
            FileLogger.getInstance(null).info(TAG,"release ");
        }
        // Runs whether or not init succeeded. Zeroing the handle afterwards keeps later calls from
        // passing the deleted value.
        nativeDeleteObj(mNativeObj);
        mNativeObj = 0;
        mInitiated = false;
    }

    public BstDslrFilter(String tag,LogListener listener){
        TAG = tag;
        mIsLogOn = BstFileUtil.isLogOn();
        // mNativeObj is still 0 here, so the native side receives 0 as the previous handle.
        mNativeObj = nativeCreateObj(mNativeObj ,TAG,mIsLogOn);
        mLogger=listener;
    }
    public interface LogListener{

    }
    // Called from native code.
    private void bstLogCallBack(String tag, String msg,  int dumpImg){
        // The native log is forwarded only when a listener was supplied at construction.
        if (mLogger !=null){
            FileLogger.getInstance(null).info(tag, msg);
        }
    }
    static {
        // Loaded when the class is initialised, before any native method can be reached.
        System.loadLibrary("jniBstDslr");
    }

    /**
     * For simpleName "X" the asset is bst/dslr/control_param_DSLR_test_encode_X.txt, copied to the
     * same relative path under the app files directory. The returned path is wrapped as a
     * one-element array.
     */
    private static String[] getCfgPath(Context context, String simpleName, boolean is4ExportControlParam) {
        String strPath_dslr = "bst/dslr/control_param_DSLR_test_encode_"+simpleName+".txt";
        String strCfgFile = BstFileUtil.checkAndCopyAssetDataToFile(context, strPath_dslr,
                new File(context.getFilesDir(), strPath_dslr).getAbsolutePath());
        String [] cfgname ={strCfgFile};
        return cfgname;
    }
}
