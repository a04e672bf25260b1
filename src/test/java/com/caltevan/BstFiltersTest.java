/*
 * Drives the JNI filter wrappers BstPFRFilter, BstDslrFilter, BstSwadCapture and BstZoomSRFilter
 * through init, process, uninit and release under Robolectric. Each one fails processing with -1
 * before a successful init. Where a config id is passed, "9" is refused and "1" is accepted. Where
 * there is an uninit, it succeeds once and then reports failure. BstSwadCapture and
 * BstZoomSRFilter are driven through static calls.
 */
package com.caltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.caltevan.bstPurpleFringeRemove.BstPFRFilter;
import com.caltevan.dslr.BstDslrFilter;
import com.caltevan.swad.sdk.BstSwadCapture;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter wrappers on the JNI stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BstFiltersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void pfrAndDslrInitProcessUninitRelease() {
        byte[] frame = {1, 2, 3, 4, 5, 6};
        // The wrapper is built with a null listener and works without one.
        BstPFRFilter pfr = new BstPFRFilter("pfr", null);
        assertEquals(-1, pfr.jniBstPFRProcess(frame, 2, 2, 2, 17, 0, 0, frame, 64, 64));
        assertNotEquals(0, pfr.jniBstPFRInit(ctx, "9", false));
        assertEquals(0, pfr.jniBstPFRInit(ctx, "1", false));
        assertEquals(0, pfr.jniBstPFRProcess(frame, 2, 2, 2, 17, 0, 0, frame, 64, 64));
        assertEquals(0, pfr.jniBstPFRUnInit());
        // Uninit succeeds only once per init; the repeat returns -1.
        assertEquals(-1, pfr.jniBstPFRUnInit());
        // Released while initiated: the filter is no longer usable.
        assertEquals(0, pfr.jniBstPFRInit(ctx, "1", false));
        pfr.release();
        assertEquals("", pfr.jniGetVersion());

        // The listener overrides nothing, so LogListener declares no abstract methods.
        BstDslrFilter dslr = new BstDslrFilter("dslr", new BstDslrFilter.LogListener() {
        });
        byte[] out = new byte[6];
        assertEquals(-1, dslr.jniBstDSLRProcess(frame, 2, 2, 2, 1, 0, out));
        assertNotEquals(0, dslr.jniBstDSLRInit(ctx, 0, 0, "9", false));
        assertEquals(0, dslr.jniBstDSLRInit(ctx, 0, 0, "1", false));
        assertEquals(0, dslr.jniBstDSLRProcess(frame, 2, 2, 2, 1, 0, out));
        // Initialising again while already initialised still returns 0.
        assertEquals(0, dslr.jniBstDSLRInit(ctx, 0, 0, "1", false));
        dslr.release();
        assertEquals("", dslr.jniGetVersion());
    }

    @Test
    public void swadNeedsItsConfigFiles() {
        byte[] frame = {7, 8, 9, 10, 11, 12};
        // Before init, processing fails with -1 even with no face array.
        assertEquals(-1, BstSwadCapture.bstSwadProcess(frame, 2, 2, 2, 0, null, 0, 1f, 1f, frame));
        // Files dir that can't be written: the copies fail, so the paths passed on don't exist.
        Context noFiles = new ContextWrapper(ctx) {
            @Override
            public File getFilesDir() {
                return new File("/proc/no-such-dir");
            }
        };
        // Init reports false instead of throwing when its files can't be copied.
        assertFalse(BstSwadCapture.BstSwadInit(noFiles));
        assertTrue(BstSwadCapture.BstSwadInit(ctx));
        // After init with the real files directory, processing with a face rectangle returns 0,
        // and uninit reports true only the first time.
        assertEquals(0, BstSwadCapture.bstSwadProcess(frame, 2, 2, 2, 0, new int[]{0, 0, 1, 1}, 0, 1f, 1f, frame));
        assertTrue(BstSwadCapture.bstSwadUnInit());
        assertFalse(BstSwadCapture.bstSwadUnInit());
    }

    @Test
    public void zoomSrInitProcessUninit() {
        byte[] in = {0, 1, 2, 3, 10, 11, 12, 13, 50, 60, 70, 80};
        byte[] out = new byte[8 * 4 * 3 / 2];
        // The scaler returns -1 before init; after a refused "9" and an accepted "1" it returns 0,
        // and only the first uninit reports true.
        assertEquals(-1, BstZoomSRFilter.bstZoomSRBytes(in, out, 4, 4, 2, 8, 8, 4, 0, 100, 1000));
        assertFalse(BstZoomSRFilter.bstZoomSRInit(ctx, "9"));
        assertTrue(BstZoomSRFilter.bstZoomSRInit(ctx, "1"));
        assertEquals(0, BstZoomSRFilter.bstZoomSRBytes(in, out, 4, 4, 2, 8, 8, 4, 0, 100, 1000));
        assertTrue(BstZoomSRFilter.bstZoomSRUninit());
        assertFalse(BstZoomSRFilter.bstZoomSRUninit());
    }
}
