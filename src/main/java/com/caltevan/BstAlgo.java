/*
 * Runs a camera post-processing pipeline on one capture. process decodes a binary metadata file
 * and reads optional extra JSON. On API 29 or later, when the pipeline is enabled, it calls
 * runAlgorithms, which loads the frames as NV21, picks the EV 0 frame, runs the PFR, LDC, zoomSR
 * and DSLR native stages in that order and saves a JPEG. When the pipeline is skipped or throws,
 * process instead writes the first input to the output path unprocessed. A static AtomicInteger
 * and the processing flag admit one run at a time, and the static algoInitFlags bits record which
 * stages are still initialized.
 */
package com.caltevan;

import text.LogMessage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;
import com.caltevan.bstPurpleFringeRemove.BstPFRFilter;
import com.caltevan.decodebin.NativeLib;
import com.caltevan.dslr.BstDslrFilter;
import com.caltevan.swad.sdk.BstSwadCapture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import json.JsonMapper;

public class BstAlgo {
   /**
    * Status codes: 0 is success and every failure is negative, grouped as init (-5 to -8), uninit
    * (-16 to -19), processing (-32 to -35), and bin, input and file errors (-48 to -61).
    */
   public static final int ALGO_BIN_DATA_EN_FAIL = -51;
   public static final int ALGO_BIN_DATA_EV_FAIL = -54;
   public static final int ALGO_BIN_DATA_HDR_EV_FAIL = -52;
   public static final int ALGO_BIN_DATA_MFNR_EN_FAIL = -53;
   public static final int ALGO_BIN_DATA_TF_FAIL = -50;
   public static final int ALGO_BIN_FORMAT_FAIL = -49;
   public static final int ALGO_BIN_OPEN_FAIL = -48;
   public static final int ALGO_DSLR_INIT_ERR = -8;
   public static final int ALGO_DSLR_PROCESS_ERR = -35;
   public static final int ALGO_DSLR_UINIT_ERR = -19;
   public static final int ALGO_EXTRA_FILE_ERR = -59;
   public static final int ALGO_EXTRA_FILE_NOT_EXIST = -58;
   public static final int ALGO_FILE_SAVE_ERR = -61;
   public static final int ALGO_INPUT_DATA_FAIL = -55;
   public static final int ALGO_INSTANCE_PROCESSING = -60;
   public static final int ALGO_LDC_INIT_ERR = -5;
   public static final int ALGO_LDC_PROCESS_ERR = -32;
   public static final int ALGO_LDC_UINIT_ERR = -16;
   public static final int ALGO_PFR_INIT_ERR = -7;
   public static final int ALGO_PFR_PROCESS_ERR = -34;
   public static final int ALGO_PFR_UINIT_ERR = -18;
   public static final int ALGO_PROCESS_SUCCESS = 0;
   public static final int ALGO_ZOOMSR_INIT_ERR = -6;
   public static final int ALGO_ZOOMSR_PROCESS_ERR = -33;
   public static final int ALGO_ZOOMSR_UINIT_ERR = -17;
   /**
    * Filled by process from the metadata file; runAlgorithms reads frame size, EVs, ISO, exposure,
    * rotation and faces from it, so it must be set first.
    */
   public static NativeLib.MetaData metaData;
   /**
    * Shared by all instances: process takes the run slot with compareAndSet(0, 1), and each return
    * after taking it decrements the count back.
    */
   public static AtomicInteger runningCount = new AtomicInteger(0);
   public static BstSwadCapture.LogListener swadLogger = new BstSwadCapture.LogListener() {
   };
   public static BstDslrFilter.LogListener dslrLogger = new BstDslrFilter.LogListener() {
   };
   public static BstPFRFilter.Logger2 pfrLogger = new BstPFRFilter.Logger2() {
   };
   public static BstZoomSRFilter.Logger2 zoomSrLogger = new BstZoomSRFilter.Logger2() {
   };
   // Bit flags of initialized algorithms: 1 = PFR, 2 = zoomSR, 4 = DSLR, 8 = LDC
   public static int algoInitFlags;
   /**
    * NV21 size of one input frame, width*height*3/2; for example, 4000x3000 gives 18,000,000
    * bytes. It is set by runAlgorithms and read later by the fallback in process.
    */
   public static int frameBytes;
   /**
    * process resets this to null at the start of each run only on API 29 or later, so below that
    * it keeps whatever an earlier run stored.
    */
   public static ExtraData extraData;
   public ProgressListener progressListener;
   public BstPFRFilter pfrFilter = new BstPFRFilter("bst_pfr", pfrLogger);
   public BstDslrFilter dslrFilter = new BstDslrFilter("bst_dslr", dslrLogger);
   /**
    * A five-thread pool that each return of process shuts down and nulls; process recreates it at
    * the start of the next admitted run.
    */
   public ExecutorService executor = Executors.newFixedThreadPool(5);
   /**
    * True while this instance is inside an admitted process call, and checked together with
    * runningCount to reject reentry.
    */
   public boolean processing;

   /**
    * Applies PFR, LDC, zoomSR and DSLR in that order to the EV 0 frame and saves the result as a
    * JPEG at outPath. Each stage processes only if its init returned success, and is uninitialized
    * right after. Returns the first nonzero stage status in that order; when every stage succeeds
    * it returns the first uninit failure, or 0 if there was none.
    */
   public final int runAlgorithms(Context context, String[] paths, int outWidth, int outHeight, String outPath) {
      FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("process,heic: ").append(Arrays.toString(paths)).toString());
      NativeLib.MetaData meta = metaData;
      int totalFrame = meta.totalFrame;
      int[] evs = meta.evs;
      int stride = meta.stride;
      int width = meta.width;
      int height = meta.height;
      int[] iso = meta.iso;
      int[] exp = meta.exp;
      int rotation = meta.rotation;
      int[] face = meta.face;
      int imageFormat = meta.imageFormat;
      // For example, 1920x1080 frames need 1920*1080*3/2 = 3,110,400 bytes each.
      frameBytes = width * height * 3 / 2;
      byte[][] frames = new byte[paths.length][frameBytes];
      long loadStart = System.currentTimeMillis();
      int index;
      // Only the first path's extension decides how every path is read: raw YUV, or JPEG converted
      // to NV21. Any other type returns -55 before any stage runs or any file is written.
      if (paths[0].contains(".yuv")) {
         index = 0;

         while (true) {
            if (index >= paths.length) {
               break;
            }

            frames[index] = BstFileUtil.readYUVFile(paths[index]);
            ++index;
         }
      } else {
         if (!paths[0].contains(".jpg")) {
            return ALGO_INPUT_DATA_FAIL;
         }

         index = 0;

         while (true) {
            if (index >= paths.length) {
               break;
            }

            frames[index] = BstFileUtil.jpg2Nv21(paths[index], false, true);
            ++index;
         }
      }

      FileLogger.getInstance((Context)null).info("BstAlgo", LogMessage.of("get yuv takes: ").append(System.currentTimeMillis() - loadStart).append(" ms").toString());
      System.currentTimeMillis();
      // Slots 1 to 4 hold the PFR, LDC, zoomSR and DSLR status.
      int[] results = new int[]{-1, -1, -1, -1, -1};
      // Destination of zoomSR, sized for the requested output; for example, 1920x1080 needs
      // 3,110,400 bytes.
      byte[] outFrame = new byte[outWidth * outHeight * 3 / 2];
      ProgressListener listener = this.progressListener;
      if (listener != null) {
         listener.onProgress(0.5F);
      }

      long algoStart = System.currentTimeMillis();
      // Use the frame captured at EV 0, or the first frame if there is none
      int baseIndex = 0;

      // For example, evs {-2, 0, 2} selects index 1, while {-2, 2} runs off the end and falls back
      // to 0.
      while (true) {
         if (baseIndex >= evs.length) {
            baseIndex = 0;
            break;
         }

         if (evs[baseIndex] == 0) {
            break;
         }

         ++baseIndex;
      }

      // The chosen frame's ISO and exposure are passed to both saveJpeg calls below.
      int baseIso = iso[baseIndex];
      long baseExp = (long)exp[baseIndex];
      // When this property is set, the unprocessed base frame is also saved, under the output name
      // with _pre inserted before .jpg.
      if (BstFileUtil.getPropSavePreJpg()) {
         String prePath = outPath.replace(".jpg", "_pre.jpg");
         BstFileUtil.saveJpeg(BstFileUtil.nv21ToJpeg((Rect)null, frames[baseIndex], width, height, stride), prePath, rotation, 0L, 0.0F, 0.0F, baseIso, baseExp);
      }

      // PFR and LDC write back into this same array, so later stages see their output and the
      // entry in frames changes too.
      byte[] baseFrame = frames[baseIndex];
      if (this.pfrFilter.jniBstPFRInit(context, "1", false) == 0) {
         // Bit 1 is set only on a zero init result, and the processing step below runs only while
         // that bit is set.
         algoInitFlags |= 1;
         results[1] = 0;
      } else {
         results[1] = ALGO_PFR_INIT_ERR;
      }

      int unInitResult;
      if ((algoInitFlags & 1) == 1) {
         results[1] = this.pfrFilter.jniBstPFRProcess(baseFrame, stride, width, height, imageFormat, iso[baseIndex], exp[baseIndex], baseFrame, 64, 64);
         if (results[1] != 0) {
            FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("pfr ret: ").append(results[1]).toString());
            // The native code is logged and then replaced by the fixed -34, so callers see one
            // code per stage.
            results[1] = ALGO_PFR_PROCESS_ERR;
         }

         if (this.pfrFilter.jniBstPFRUnInit() == 0) {
            // -2 has every bit set except 1, so this clears only the PFR bit; for example, flags 9
            // become 8.
            algoInitFlags &= -2;
            unInitResult = 0;
         } else {
            // PFR is the first stage, so its uninit error sets unInitResult directly; later stages
            // fill it only while it is still 0, which keeps the first uninit failure.
            unInitResult = ALGO_PFR_UINIT_ERR;
         }

         long now = System.currentTimeMillis();
         FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("algoProcess, pfr algo takes: ").append(now - algoStart).append(" ms,ret: ").append(results[1]).toString());
      } else {
         unInitResult = 0;
      }

      // ret holds the first nonzero stage status, and each later stage replaces it only while it
      // is still 0.
      int ret = results[1];
      BstSwadCapture.setLogger(swadLogger);
      if (BstSwadCapture.BstSwadInit(context)) {
         algoInitFlags |= 8;
         results[2] = 0;
      } else {
         results[2] = ALGO_LDC_INIT_ERR;
      }

      if ((algoInitFlags & 8) == 8) {
         int swadResult = BstSwadCapture.bstSwadProcess(baseFrame, stride, height, width, rotation, face, 0, 1.0F, 1.0F, baseFrame);
         results[2] = swadResult;
         if (swadResult != 0) {
            FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("ldc ret: ").append(results[2]).toString());
            results[2] = ALGO_LDC_PROCESS_ERR;
         }

         if (BstSwadCapture.bstSwadUnInit()) {
            // -9 clears only bit 8; on failure the bit stays set, so a later unInitAlgorithms call
            // can retry it.
            algoInitFlags &= -9;
         } else if (unInitResult == 0) {
            unInitResult = ALGO_LDC_UINIT_ERR;
         }

         long now = System.currentTimeMillis();
         FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("algoProcess, ldc algo takes: ").append(now - algoStart).append(" ms").toString());
      }

      if (ret == 0) {
         ret = results[2];
      }

      ProgressListener middleListener = this.progressListener;
      if (middleListener != null) {
         middleListener.onProgress(0.75F);
      }

      BstZoomSRFilter.setLogger(zoomSrLogger);
      if (BstZoomSRFilter.bstZoomSRInit(context, "1")) {
         algoInitFlags |= 2;
         results[3] = 0;
      } else {
         results[3] = ALGO_ZOOMSR_INIT_ERR;
      }

      if ((algoInitFlags & 2) == 2) {
         results[3] = BstZoomSRFilter.bstZoomSRBytes(baseFrame, outFrame, stride, width, height, outWidth, outWidth, outHeight, 0, iso[baseIndex], exp[baseIndex]);
         if (results[3] != 0) {
            FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("zoomSR ret: ").append(results[3]).toString());
            results[3] = ALGO_ZOOMSR_PROCESS_ERR;
         }

         if (BstZoomSRFilter.bstZoomSRUninit()) {
            // -3 clears only bit 2, the zoomSR bit.
            algoInitFlags &= -3;
         } else if (unInitResult == 0) {
            unInitResult = ALGO_ZOOMSR_UINIT_ERR;
         }

         long now = System.currentTimeMillis();
         FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("algoProcess, zoomSR algo takes: ").append(now - algoStart).append(" ms").toString());
      }

      if (ret == 0) {
         ret = results[3];
      }

      // Without a zoomed frame, continue on the base frame at its own size
      int zoomResult = results[3];
      // Trace: if zoomSR succeeds, DSLR and the save use outFrame at outWidth x outHeight with
      // stride outWidth; if it fails, they use baseFrame with the input width, height and stride.
      if (zoomResult != 0) {
         outFrame = baseFrame;
      }

      if (zoomResult == 0) {
         stride = outWidth;
      }

      if (zoomResult != 0) {
         outWidth = width;
      }

      if (zoomResult != 0) {
         outHeight = height;
      }

      // DSLR runs on whichever frame was chosen above and writes its result back into that same
      // array.
      if (this.dslrFilter.jniBstDSLRInit(context, 0, 0, "1", false) == 0) {
         algoInitFlags |= 4;
         results[4] = 0;
      } else {
         results[4] = ALGO_DSLR_INIT_ERR;
      }

      if ((algoInitFlags & 4) == 4) {
         int dslrResult = this.dslrFilter.jniBstDSLRProcess(outFrame, stride, outWidth, outHeight, imageFormat, rotation, outFrame);
         results[4] = dslrResult;
         if (dslrResult != 0) {
            FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("dslr ret: ").append(results[4]).toString());
            results[4] = ALGO_DSLR_PROCESS_ERR;
         }

         if (this.dslrFilter.jniBstDSLRUnInit() == 0) {
            // -5 clears only bit 4, the DSLR bit.
            algoInitFlags &= -5;
         } else if (unInitResult == 0) {
            unInitResult = ALGO_DSLR_UINIT_ERR;
         }

         long now = System.currentTimeMillis();
         FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("algoProcess, dslr algo takes: ").append(now - algoStart).append(" ms,ret: ").append(results[4]).toString());
      }

      if (ret == 0) {
         ret = results[4];
      }

      long saveStart = System.currentTimeMillis();
      // The final JPEG is written even when some stages failed, using whatever frame and size were
      // reached.
      BstFileUtil.saveJpeg(BstFileUtil.nv21ToJpeg((Rect)null, outFrame, outWidth, outHeight, stride), outPath, rotation, 0L, 0.0F, 0.0F, baseIso, baseExp);
      FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("saveJpg, yuv2jpg takes: ").append(System.currentTimeMillis() - saveStart).append(" ms").toString());
      ProgressListener finalListener = this.progressListener;
      // Progress ends at 1.0 and onFinished(false) is sent here; process does not repeat these
      // when it returns this method's result directly.
      if (finalListener != null) {
         finalListener.onProgress(1.0F);
         this.progressListener.onFinished(false);
      }

      // For example, PFR 0, LDC -32 and DSLR -35 return -32; if every stage returns 0 but only
      // zoomSR's uninit fails, -17 is returned.
      if (ret == 0) {
         return unInitResult;
      }

      return ret;
   }

   public final void unInitAlgorithms() {
      // For each stage whose bit is still set, retries uninit in PFR, LDC, zoomSR, DSLR order. A
      // bit is cleared only when its uninit succeeds, so any bits left set name stages that are
      // still initialized.
      if (algoInitFlags == 0) {
         FileLogger.getInstance((Context)null).debug("BstAlgo", LogMessage.of("already unInit, mAlgoInit: ").append(algoInitFlags).toString());
      } else {
         if ((algoInitFlags & 1) == 1 && this.pfrFilter.jniBstPFRUnInit() == 0) {
            algoInitFlags &= -2;
         }

         if ((algoInitFlags & 8) == 8 && BstSwadCapture.bstSwadUnInit()) {
            algoInitFlags &= -9;
         }

         if ((algoInitFlags & 2) == 2 && BstZoomSRFilter.bstZoomSRUninit()) {
            algoInitFlags &= -3;
         }

         if ((algoInitFlags & 4) == 4 && this.dslrFilter.jniBstDSLRUnInit() == 0) {
            algoInitFlags &= -5;
         }

         FileLogger.getInstance((Context)null).debug("BstAlgo", LogMessage.of("unInit, mAlgoInit: ").append(algoInitFlags).toString());
      }
   }

   public static boolean isRunning() {
      boolean running;
      // True while any process call on any instance holds the run slot.
      if (runningCount.get() > 0) {
         running = true;
      } else {
         running = false;
      }

      return running;
   }

   /**
    * Runs one capture: admits a single run, decodes metaData, reads the extra JSON, then runs
    * runAlgorithms or a fallback that writes the first input to outPath unprocessed. A nonzero
    * decode result takes precedence, because later codes replace result only while it is 0. The
    * method is synchronized, so calls on one instance queue, while runningCount rejects overlap
    * across instances with -60.
    */
   public synchronized int process(Context context, String[] inputPaths, String metaFile, String auxPath, String extraPath, int option, int outWidth, int outHeight, String outPath, ProgressListener listener, int logLevel) {
      if (!this.processing && runningCount.compareAndSet(0, 1)) {
         this.processing = true;
         if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(5);
         }
         FileLogger.getInstance(context, logLevel).debug("BstAlgo", "Northwind Glass Aar Version = 1.0.0.3");
         // Missing input returns -55 after releasing the run slot, so later calls are still
         // admitted.
         if (inputPaths != null && inputPaths.length != 0 && inputPaths[0] != null) {
            long startTime = System.currentTimeMillis();
            context.getExternalFilesDir((String)null).getAbsolutePath();
            // Stages left initialized by an earlier run are released before new metadata is
            // decoded.
            if (algoInitFlags != 0) {
               FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("already init, mAlgoInit: ").append(algoInitFlags).toString());
               this.unInitAlgorithms();
            }

            long decodeStart = System.currentTimeMillis();
            metaData = new NativeLib.MetaData();
            int result = NativeLib.decodeBin(metaFile, metaData);
            FileLogger.getInstance(context).debug("BstAlgo", LogMessage.of("init,decode bin takes: ").append(System.currentTimeMillis() - decodeStart).append(" ms").toString());
            if (result == 0) {
               int evCount = metaData.evs.length;
               FileLogger.getInstance(context).debug("BstAlgo", "init,metaFile: " + metaFile + ",format: " + metaData.imageFormat + ",evs: " + Arrays.toString(metaData.evs) + ",face: " + Arrays.toString(metaData.face) + ",isHdr: " + metaData.isHdr + ",width: " + metaData.width + ",height: " + metaData.height + ",stride: " + metaData.stride);
               FileLogger.getInstance((Context)null).debug("BstAlgo", LogMessage.of("init, mAlgoInit: ").append(algoInitFlags).append(",ret: ").append(result).toString());
            }

            int sdkInt = Build.VERSION.SDK_INT;
            boolean aboveAndroid10;
            // API 29 is Android 10. Below it, the extra file and the pipeline are skipped and the
            // fallback always runs.
            if (sdkInt >= 29) {
               aboveAndroid10 = true;
            } else {
               aboveAndroid10 = false;
            }

            FileLogger.getInstance((Context)null).info("BstAlgo", "isAboveAndroid10: " + aboveAndroid10 + "," + sdkInt);
            // A null listener leaves in place any listener stored by an earlier call.
            if (listener != null) {
               this.progressListener = listener;
               listener.onProgress(0.1F);
            }

            int algoResult;
            if (aboveAndroid10) {
               extraData = null;
               // A missing extra file leaves extraData null.
               if (extraPath != null && new File(extraPath).exists()) {
                  try (BufferedReader reader = new BufferedReader(new FileReader(extraPath))) {
                     String line;
                     // The first non-empty line holds the extra data as JSON
                     while ((line = reader.readLine()) != null) {
                        if (!line.isEmpty()) {
                           FileLogger.getInstance((Context)null).debug("BstAlgo", "decodeGyro,extraLine: " + line);
                           extraData = (ExtraData)(new JsonMapper()).fromJson(line);
                           break;
                        }
                     }
                  } catch (Exception e) {
                     FileLogger.getInstance((Context)null).error("BstAlgo", "decode extraJson fail " + e);
                  }

                  // A read or parse failure, or a file with only empty lines, leaves the defaults
                  // of a fresh ExtraData.
                  if (extraData == null) {
                     extraData = new ExtraData();
                  }

                  FileLogger.getInstance((Context)null).debug("BstAlgo", LogMessage.of("mExtraData,timestamp: ").append(extraData.timestamp).append(",gps: ").append(extraData.gps_info).toString());
               }

               // The pipeline runs only when no stage bit is still set, which can fail to hold if
               // an uninit above did not succeed, and the enabling property is on; otherwise
               // algoResult -1 selects the fallback.
               if (algoInitFlags == 0 && BstFileUtil.getPropAlgoEnable()) {
                  try {
                     int processResult = this.runAlgorithms(context, inputPaths, outWidth, outHeight, outPath);
                     if (result == 0) {
                        result = processResult;
                     }

                     // This path returns directly and skips unInitAlgorithms and the progress
                     // callbacks below: runAlgorithms uninitializes each stage itself and has
                     // already sent those callbacks.
                     this.executor.shutdown();
                     this.executor = null;
                     this.processing = false;
                     runningCount.decrementAndGet();
                     FileLogger.getInstance(context).debug("BstAlgo", "GlassCapture ret: " + result + ", takes " + (System.currentTimeMillis() - startTime) + " ms,fileName: " + outPath);
                     return result;
                  } catch (Throwable e) {
                     StringWriter writer = new StringWriter();
                     e.printStackTrace(new PrintWriter(writer));
                     String stackTrace = writer.toString();
                     FileLogger.getInstance(context).error("BstAlgo", "algo process err: " + stackTrace);
                     // -999 marks a thrown error and -1 a skipped pipeline. Both lead to the
                     // fallback, and any stage the error left initialized is released at the
                     // common exit.
                     algoResult = -999;
                  }
               } else {
                  algoResult = -1;
               }
            } else {
               algoResult = -1;
            }

            String savedPath;
            if (algoResult == -1 || algoResult == -999) {
               // Non-JPEG input is read as YUV from the first path and encoded with metaData's
               // width, height and stride.
               if (!inputPaths[0].contains(".jpg")) {
                  int baseIndex = 0;

                  while (true) {
                     int[] evs = metaData.evs;
                     if (baseIndex >= evs.length || evs[baseIndex] == 0) {
                        break;
                     }

                     ++baseIndex;
                  }

                  byte[] frameBuffer = new byte[frameBytes];
                  byte[] frame = BstFileUtil.readYUVFile(inputPaths[0]);
                  if (frame != null) {
                     NativeLib.MetaData meta = metaData;
                     // The first frame's ISO and exposure are used here, not those of the EV 0
                     // frame.
                     int frameIso = meta.iso[0];
                     long frameExp = (long)meta.exp[0];
                     long timestamp = 0L;

                     // A missing or unparsable timestamp, including a null extraData, is caught
                     // and leaves 0.
                     try {
                        timestamp = Long.parseLong(extraData.timestamp);
                     } catch (Exception e) {
                     }

                     float latitude = 0.0F;
                     float longitude = 0.0F;

                     // Longitude is parsed first, so if only latitude fails, longitude keeps its
                     // value and latitude stays 0.
                     try {
                        longitude = Float.parseFloat(extraData.gps_info.longitude);
                        latitude = Float.parseFloat(extraData.gps_info.latitude);
                     } catch (Exception e) {
                     }

                     try {
                        NativeLib.MetaData frameMeta = metaData;
                        BstFileUtil.saveJpeg(BstFileUtil.nv21ToJpeg((Rect)null, frame, frameMeta.width, frameMeta.height, frameMeta.stride), outPath, metaData.rotation, timestamp, latitude, longitude, frameIso, frameExp);
                     } catch (Exception e) {
                        // A save error becomes the status only when nothing failed before.
                        if (result == 0) {
                           result = ALGO_FILE_SAVE_ERR;
                        }
                     }

                     savedPath = outPath;
                  } else if (result != 0) {
                     savedPath = outPath;
                  } else {
                     savedPath = outPath;
                     result = ALGO_INPUT_DATA_FAIL;
                  }
               } else {
                  // JPEG input is copied unchanged, and a null return from copyFile counts as an
                  // input failure.
                  savedPath = BstFileUtil.copyFile(inputPaths[0], outPath);
                  if (savedPath == null && result == 0) {
                     result = ALGO_INPUT_DATA_FAIL;
                  }
               }
            } else {
               savedPath = outPath;
            }

            // Common exit for the fallback paths: releases any remaining stages, the executor and
            // the run slot before reporting completion.
            this.unInitAlgorithms();
            this.executor.shutdown();
            this.executor = null;
            this.processing = false;
            runningCount.decrementAndGet();
            FileLogger.getInstance(context).debug("BstAlgo", "GlassCapture ret~: " + result + ", takes " + (System.currentTimeMillis() - startTime) + " ms,fileName: " + savedPath);
            ProgressListener currentListener = this.progressListener;
            if (currentListener != null) {
               currentListener.onProgress(1.0F);
               this.progressListener.onFinished(false);
            }

            return result;
         } else {
            this.executor.shutdown();
            this.executor = null;
            this.processing = false;
            runningCount.decrementAndGet();
            return ALGO_INPUT_DATA_FAIL;
         }
      } else {
         // Another run holds the slot, possibly on another instance because runningCount is
         // static; -60 is returned without changing the slot or the processing flag.
         FileLogger.getInstance(context, logLevel).debug("BstAlgo", "sdk is running...");
         if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
         }
         return ALGO_INSTANCE_PROCESSING;
      }
   }

   public synchronized void release() {
      // Releases the two filter instances and nulls them, so a second call does nothing; LDC and
      // zoomSR are called only through static methods and are not released here.
      if (this.pfrFilter != null) {
         this.pfrFilter.release();
         this.pfrFilter = null;
      }

      if (this.dslrFilter != null) {
         this.dslrFilter.release();
         this.dslrFilter = null;
      }

   }
}
