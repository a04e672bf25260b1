package com.caltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltevan.Util.BstFileUtil;
import com.caltevan.Util.FileLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** FileLogger levels, rotation, pruning, list/read/clear. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FileLogger.sInstance = null;
    }

    @Test
    public void fileModeRotatesAndPrunes() throws Exception {
        FileLogger log = FileLogger.getInstance(ctx, 1);
        assertEquals(new File(ctx.getFilesDir(), "log/logger"), log.logDir);
        File[] old = new File[3];
        for (int i = 0; i < 3; i++) {
            old[i] = new File(log.logDir, "blacksesame_clog_2000010100000" + i + ".txt");
            Files.write(old[i].toPath(), "old".getBytes());
            old[i].setLastModified(1000L * (i + 1));
        }
        log.setMaxFileSize(10);
        log.setMaxBackupFiles(3);
        log.info("T", "first message");
        // The file now exceeds 10 bytes: it is renamed away, the oldest backup is pruned.
        log.error("T", "second", new IOException("boom"));
        flush(log);
        assertFalse(old[0].exists());
        assertEquals(4, log.getLogFiles().length);
        String current = log.readLogFile(new File(log.logDir, log.logFileName));
        assertTrue(current.contains("[ERROR]") && current.contains("T: second") && current.contains("boom"));
        assertFalse(current.contains("first message"));
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        assertEquals("", log.readLogFile(new File("/no/such/file")));
        log.clearAllLogs();
        assertEquals(0, log.getLogFiles().length);
    }

    @Test
    public void overrideSelectsLogcatBothOrNothing() throws Exception {
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_LOG_OVERRIDE, "1");
        FileLogger log = FileLogger.getInstance(ctx);
        log.warn("L", "to logcat");
        flush(log);
        assertEquals("to logcat", ShadowLog.getLogsForTag("L").get(0).msg);
        assertEquals(0, log.getLogFiles().length);

        FileLogger.sInstance = null;
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_LOG_OVERRIDE, "2");
        log = FileLogger.getInstance(ctx);
        log.debug("B", "to both");
        flush(log);
        assertEquals(1, ShadowLog.getLogsForTag("B").size());
        assertTrue(log.readLogFile(log.getLogFiles()[0]).contains("[DEBUG]"));

        FileLogger.sInstance = null;
        ShadowSystemProperties.override(BstFileUtil.PROP_KEY_LOG_OVERRIDE, "3");
        log = FileLogger.getInstance(ctx);
        log.clearAllLogs();
        log.verbose("N", "dropped");
        flush(log);
        assertTrue(ShadowLog.getLogsForTag("N").isEmpty());
        assertEquals(0, log.getLogFiles().length);

        // A first call without a context never writes a file.
        FileLogger.sInstance = null;
        assertNull(FileLogger.getInstance(null).getLogFiles());
    }

    private static void flush(FileLogger log) throws InterruptedException {
        log.shutdown();
        assertTrue(log.executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
