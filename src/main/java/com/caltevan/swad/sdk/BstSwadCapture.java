/*
 * Static facade over a native SWAD library with no per-instance state. Init, uninit and the three
 * process variants all run under one static lock, so only one of them executes at a time. Init
 * copies a config file and a calibration file from assets into the app files directory, then hands
 * both paths to native code. Native log messages are written to FileLogger once a listener has
 * been registered through setLogger.
 */
package com.caltevan.swad.sdk;

import android.content.Context;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;

import java.io.File;
import java.nio.ByteBuffer;

public class BstSwadCapture {
  private static final String TAG = "BstSwadCapture";
  /**
   * Shared by all wrapped calls across threads. nativeGetVersion is public and is called without
   * it.
   */
  private static final Object mLock = new Object();
  private static LogListener mLogger;
  private static native boolean nativeBstSwadInit(String calibFile,String sceneFile);
    private static native boolean nativeSwadhUnInit();

  public static native String nativeGetVersion();

  private static native int nativeBstSwad( ByteBuffer ybuf,ByteBuffer ic,int width, int ystride,
          int cstride,int imgCount,int[] info,int mode,float pixelfocusDistance, float histNorm,byte[] out );
  private static native int nativeBstSwad3(byte[] in, int width, int height, int ystride, int imgCount, int[] size, int swad_w, float pixelfocusDistance,
                                           float histNorm, byte[] out);

private static native int nativeBstSwad2( ByteBuffer ybuf, int width, int height, int ystride, int imgCount, int[] size, int swad_w, float pixelfocusDistance,
                                          float histNorm, byte[] out );


  /**
   * byte[] input goes to nativeBstSwad3. y is passed as the Y stride and isHorizon as swad_w.
   */
  public static int bstSwadProcess(byte[] inPut, int width,int height,int y, int imgCount,int[] size, int isHorizon,float pixelfocusDistance, float histNorm,byte[] output){
    int ret = 0;
    synchronized (mLock) {
      ret = nativeBstSwad3(inPut,  width, height, y,  imgCount, size,  isHorizon, pixelfocusDistance,  histNorm, output);
    }
    return ret;

  }

  /**
   * Same arguments as the byte[] variant, but routed to nativeBstSwad2 for a ByteBuffer.
   */
  public static int bstSwadProcess(ByteBuffer inPut,int width,int height,int y, int imgCount,int[] size, int isHorizon,float pixelfocusDistance, float histNorm,byte[] output){


    int ret = 0;
    synchronized (mLock) {
      ret = nativeBstSwad2(inPut,  width, height, y,  imgCount, size,  isHorizon, pixelfocusDistance,  histNorm, output);
    }
    return ret;
  }

  public static boolean BstSwadInit(Context context) {
    boolean ret = false;
    synchronized (mLock) {
      // The swad.cfg path is passed to native code as the first argument and SwadCalib.bin as the
      // second.
      String calibFile = new File(context.getFilesDir(),"bst/swad/swad.cfg").getAbsolutePath();
      String sceneFile = new File(context.getFilesDir(), "bst/swad/SwadCalib.bin").getAbsolutePath();
      // Each path is replaced by whatever the copy helper returns, and that value goes to native
      // init.
      calibFile = BstFileUtil.checkAndCopyAssetDataToFile(context, "bst/swad/swad.cfg", calibFile);
      sceneFile = BstFileUtil.checkAndCopyAssetDataToFile(context, "bst/swad/SwadCalib.bin", sceneFile);
      ret = nativeBstSwadInit(calibFile, sceneFile);
    }
    return ret;
  }

  /**
   * Takes separate Y and chroma buffers, each with its own stride, plus a mode.
   */
  public static int bstSwadProcess(ByteBuffer ybuf,ByteBuffer ic,int width, int ystride,int cstride,int imgCount,int[] info,int mode,float pixelfocusDistance, float histNorm,byte[] output){
    int ret = 0;
    synchronized (mLock) {
      ret = nativeBstSwad(ybuf, ic,  width, ystride, cstride, imgCount, info, mode, pixelfocusDistance, histNorm, output);
    }
    return ret;

  }


  public static boolean bstSwadUnInit() {
    boolean ret = false;
    synchronized (mLock) {
      ret = nativeSwadhUnInit();
    }
    return ret;
  }


  /**
   * Writes only after setLogger has stored a non-null listener.
   */
  public static void bstLogCallBack(String tag, String msg) {
    if (mLogger !=null){
      FileLogger.getInstance(null).info(tag, msg);

    }
  }
    public interface LogListener{

    }

  public static void setLogger(LogListener logger) {
        // Held in a static field, so one registration applies to every caller in the process.
        mLogger = logger;
  }
  static {
    System.loadLibrary("jniBstSwad");
  }

}
