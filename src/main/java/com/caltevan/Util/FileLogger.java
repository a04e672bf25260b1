/*
 * Writes tagged log messages to logcat, to rolling text files in app storage, or to both, as
 * chosen by logOverride, which is read once when the singleton is created. Callers get the single
 * instance through getInstance, and the first call's context and storage choice set the log
 * directory and a timestamped file name. Each level method goes through dispatch, which logs to
 * logcat on the calling thread and queues file writes on a single-thread executor, so file lines
 * are appended in dispatch order. writeToFile formats each line, rotates the file once it passes
 * maxFileSize, and prunes the oldest files beyond maxBackupFiles.
 */
package com.caltevan.Util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    public File logDir;

    public String logFileName;
    /**
     * Rotation threshold in bytes: 2 * 1024 * 1024 = 2097152, so a file is rotated on the first
     * write after it grows past 2 MiB.
     */
    public long maxFileSize = 2 * 1024 * 1024;
    /**
     * Most matching log files kept after a rotation; older ones are deleted by modification time.
     */
    public int maxBackupFiles = 50;
    public WeakReference<Context> contextRef;
    public ExecutorService executor;
    public static volatile FileLogger sInstance;
    /**
     * Set from BstFileUtil.getLogOverride when the singleton is created. dispatch produces no
     * output for any value other than 0, 1 or 2.
     */
    public static int logOverride = 0;

    /**
     * Later calls return the existing instance and ignore their context. If the first call passes
     * a null context, the instance has no executor and no log directory, so it can only ever write
     * to logcat.
     */
    public static synchronized FileLogger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileLogger(context,1);
            logOverride = BstFileUtil.getLogOverride();
        }
        return sInstance;
    }

    /**
     * cfgPath 0 picks external app storage when it is mounted. Any other value, such as the 1
     * passed by the one-argument overload, uses internal files storage.
     */
    public static synchronized FileLogger getInstance(Context context, int cfgPath) {
        if (sInstance == null) {
            sInstance = new FileLogger(context,cfgPath);
            logOverride = BstFileUtil.getLogOverride();
        }
        return sInstance;
    }

    /**
     * Each level method swallows any exception from dispatch, so logging never throws to the
     * caller.
     */
    public void verbose(String tag, String msg) {
        try {
            dispatch(VERBOSE, tag, msg, null);
        } catch (Exception ignore) {
        }
    }

    public void debug(String tag, String msg) {
        try {
            dispatch(DEBUG, tag, msg, null);
        } catch (Exception ignore) {
        }
    }

    public void info(String tag, String msg) {
        try {
            dispatch(INFO, tag, msg, null);
        } catch (Exception ignore) {
        }
    }

    public void warn(String tag, String msg) {
        try {
            dispatch(WARN, tag, msg, null);
        } catch (Exception ignore) {
        }
    }

    public void error(String tag, String msg) {
        try {
            dispatch(ERROR, tag, msg, null);
        } catch (Exception ignore) {
        }
    }

    public void error(String tag, String msg, Throwable tr) {
        try {
            dispatch(ERROR, tag, msg, tr);
        } catch (Exception ignore) {
        }
    }

    /**
     * A null context leaves executor, logDir and logFileName null, and dispatch and writeToFile
     * then skip file output.
     */
    public FileLogger(Context context,int cfgPath) {
        this.contextRef = new WeakReference<>(context);
        if (contextRef.get() == null) {
            return;
        }
        this.executor = Executors.newSingleThreadExecutor();

        initLogFile(cfgPath);
    }

    public final void initLogFile(int cfgPath) {
        if (contextRef.get() == null) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && cfgPath == 0) {
            logDir = new File(contextRef.get().getExternalFilesDir(null), "log/logger");
        } else {
            logDir = new File(contextRef.get().getFilesDir(), "log/logger");
        }

        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                Log.e("FileLogger", "Failed to create log directory");
            }
        }

        // The name carries the creation time to the second, so instances created in different
        // seconds write to different files.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String dateStr = dateFormat.format(new Date());
        logFileName = "blacksesame_clog_" + dateStr + ".txt";
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupFiles(int maxBackupFiles) {
        this.maxBackupFiles = maxBackupFiles;
    }

    /**
     * VERBOSE is 5, not 0, so these codes carry no severity order; they are only ever tested for
     * equality.
     */
    static final int VERBOSE = 5;
    static final int DEBUG = 1;
    static final int INFO = 2;
    static final int WARN = 3;
    static final int ERROR = 4;

    public final void dispatch(final int priority, final String tag, final String message, final Throwable throwable) {

        // The thread id is read here because the file write runs later on the executor thread,
        // where myTid would report the worker instead.
        final int threadId = android.os.Process.myTid();
        // logOverride: 1 = logcat only, 0 = file only, 2 = both
        if (logOverride == 2 || logOverride == 1) {
            // A priority outside the five constants is not sent to logcat.
            switch (priority) {
                case DEBUG:
                    Log.d(tag, message);
                    break;
                case INFO:
                    Log.i(tag, message);
                    break;
                case WARN:
                    Log.w(tag, message);
                    break;
                case ERROR:
                    if (throwable != null) {
                        Log.e(tag, message, throwable);
                    } else {
                        Log.e(tag, message);
                    }
                    break;
                case VERBOSE:
                    Log.v(tag, message);
            }
        }

        if (logOverride == 2 || logOverride == 0) {
            // executor is null when the instance was built without a context, and file output is
            // then dropped.
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeToFile(FileLogger.this, threadId, priority, tag, message, throwable);
                    }
                });
            }
        }
    }

    public static void writeToFile(FileLogger logger, int threadId, int priority, String tag, String msg, Throwable tr) {
        try {
            File currentLogFile = logger.logDir != null && logger.logFileName != null ? new File(logger.logDir, logger.logFileName) : null;

            if (currentLogFile != null) {
                // Rotation renames the file but leaves logFileName unchanged. The rebuilt File
                // therefore names a file that no longer exists, and the append below creates a new
                // one. If the rename fails, the write goes to the oversized file.
                if (currentLogFile.exists() && currentLogFile.length() > logger.maxFileSize) {
                    logger.rotateLogFile();
                    currentLogFile = logger.logDir != null && logger.logFileName != null ? new File(logger.logDir, logger.logFileName) : null;
                }

                String logMessage = formatLogLine(threadId, priority, tag, msg, tr);

                // The file is opened in append mode and closed after each line; getBytes uses the
                // default charset.
                try (FileOutputStream fos = new FileOutputStream(currentLogFile, true)) {
                    fos.write(logMessage.getBytes());
                    fos.write("\n".getBytes());
                }
            }
        } catch (IOException e) {
            Log.e("FileLogger", "Failed to write log to file", e);
        }
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    public File[] getLogFiles() {
        if (logDir == null) {
            return null;
        }
        // Returns null when logDir is unset or listing fails. Only names with the logger's prefix
        // and a .txt suffix are returned, rotated backups included.
        return logDir.listFiles((dir, name) ->
                name.startsWith("blacksesame_clog_") && name.endsWith(".txt")
        );
    }

    public void clearAllLogs() {
        File[] logFiles = getLogFiles();
        if (logFiles != null) {
            for (File file : logFiles) {
                if (!file.delete()) {
                    Log.w("FileLogger", "Failed to delete log file: " + file.getName());
                }
            }
        }
    }

    /**
     * Example layout: millisecond timestamp, then [INFO], pid, thread id, and "tag: message". An
     * unknown priority leaves the brackets empty, and a throwable's stack trace follows on new
     * lines.
     */
    public static String formatLogLine(int threadId, int priority, String tag, String message, Throwable throwable) {
        int pid = android.os.Process.myPid();
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(currentTime)
                .append(" [")
                .append(priority == VERBOSE ? "VERBOSE" : priority == DEBUG ? "DEBUG" : priority == INFO ? "INFO" : priority == WARN ? "WARN" : priority == ERROR ? "ERROR" : "")
                .append("] ")
                .append(pid).append(" ")
                .append(threadId).append(" ")
                .append(tag)
                .append(": ")
                .append(message);

        if (throwable != null) {
            sb.append("\n");
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            sb.append(sw.toString());
        }

        return sb.toString();
    }

    public final void rotateLogFile() {
        File currentLogFile = logDir != null && logFileName != null ? new File(logDir, logFileName) : null;

        if (logDir == null || currentLogFile == null || !currentLogFile.exists()) {
            return;
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
        String timeSuffix = "_" + timeFormat.format(new Date());

        // Inserts _HHmmss before the extension, so the backup keeps the creation stamp and gains
        // the rotation time. Two rotations in the same second produce the same backup name.
        String backupFileName = logFileName.replace(".txt", timeSuffix + ".txt");
        File rotatedFile = new File(logDir, backupFileName);

        // Pruning runs only after a successful rename.
        if (currentLogFile.renameTo(rotatedFile)) {
            pruneOldLogs();
        }
    }

    public final void pruneOldLogs() {
        if (logDir == null) {
            return;
        }

        File[] logFiles = logDir.listFiles((dir, name) ->
                name.startsWith("blacksesame_clog_") && name.endsWith(".txt"));

        // Example: with 53 matching files and maxBackupFiles 50, the 3 oldest by lastModified are
        // deleted; with 50 or fewer, nothing is deleted.
        if (logFiles == null || logFiles.length <= maxBackupFiles) {
            return;
        }

        Arrays.sort(logFiles, (f1, f2) ->
                Long.compare(f1.lastModified(), f2.lastModified()));

        int deleteCount = logFiles.length - maxBackupFiles;
        for (int i = 0; i < deleteCount; i++) {
            if (!logFiles[i].delete()) {
                Log.w("FileLogger", "Failed to delete old log file: " + logFiles[i].getName());
            }
        }
    }

    /**
     * Lines are rejoined with \n whatever their original separator. On a read error the text read
     * so far is returned, which is an empty string if the file cannot be opened.
     */
    public String readLogFile(File logFile) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.e("FileLogger", "Error reading log file", e);
        }
        return content.toString();
    }
}
