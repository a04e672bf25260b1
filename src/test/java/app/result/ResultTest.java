/*
 * Checks the value semantics of Failure and Result, and the once-only initialisation of
 * SynchronizedLazy and UnsafeLazy. The first test pins down equality, hashing, text form and
 * exception extraction. The lazy tests count initialiser runs with an AtomicInteger and compare
 * toString against NOT_YET before and after a value exists. Each test builds its own objects, so
 * no state is shared between tests.
 */
package app.result;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ResultTest {
    /**
     * Text both lazy types must return from toString while no value has been computed, including
     * after a failed first attempt.
     */
    private static final String NOT_YET = "Lazy value not initialized yet.";

    @Test
    public void resultAndFailureEqualityHashTextAndException() {
        IOException error = new IOException("disk");
        Failure failure = new Failure(error);
        assertEquals(new Failure(error), failure);
        // IOException does not override equals, so Failure equality follows the wrapped
        // exception's identity: a second IOException with the same message is not equal.
        assertNotEquals(new Failure(new IOException("disk")), failure);
        assertEquals(error.hashCode(), failure.hashCode());
        assertEquals("Failure(java.io.IOException: disk)", failure.toString());
        assertSame(error, Result.exceptionOrNull(failure));
        assertNull(Result.exceptionOrNull("ok"));
        assertThrows(NullPointerException.class, () -> new Failure(null));

        Result ok = new Result("ok");
        assertEquals(new Result("ok"), ok);
        assertNotEquals(new Result("no"), ok);
        assertNotEquals("ok", ok);
        assertEquals("ok".hashCode(), ok.hashCode());
        assertEquals("Success(ok)", ok.toString());
        assertEquals("Failure(java.io.IOException: disk)", new Result(failure).toString());
        // A null success value must still compare equal and hash to 0.
        assertEquals(new Result(null), new Result(null));
        assertEquals(0, new Result(null).hashCode());
    }

    @Test
    public void synchronizedLazyRunsItsInitialiserOnceAcrossThreads() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The first run throws, so a failed initialisation must leave the lazy uninitialised and
        // retryable. The retry succeeds, which is why runs ends at 2.
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            if (runs.incrementAndGet() == 1) {
                throw new IllegalStateException("first try fails");
            }
            return "value";
        });
        assertEquals(NOT_YET, lazy.toString());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals(NOT_YET, lazy.toString());

        // All eight threads are released together to race on getValue. Runs ending at 2 (one
        // failure plus one success) shows that only one racing thread ran the initialiser.
        CyclicBarrier barrier = new CyclicBarrier(8);
        List<Thread> threads = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Thread t = new Thread(() -> {
                try {
                    barrier.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                Object value = lazy.getValue();
                // ArrayList is not thread-safe, so adds from the racing threads are serialised on
                // the list itself.
                synchronized (seen) {
                    seen.add(value);
                }
            });
            threads.add(t);
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(8, seen.size());
        assertTrue(seen.stream().allMatch("value"::equals));
        assertEquals(2, runs.get());
        // After a successful run the initialiser reference must be dropped.
        assertNull(lazy.initializer);
        assertEquals("value", lazy.toString());
    }

    @Test
    public void unsafeLazyRunsOnlyFromTheUninitialisedMarker() {
        AtomicInteger runs = new AtomicInteger();
        UnsafeLazy lazy = new UnsafeLazy();
        // The initialiser is assigned after construction. getValue runs it only while the
        // uninitialised marker is still held, so the second call returns the cached "run 1"
        // without incrementing runs.
        lazy.initializer = () -> "run " + runs.incrementAndGet();
        assertEquals(NOT_YET, lazy.toString());
        assertEquals("run 1", lazy.getValue());
        assertEquals("run 1", lazy.getValue());
        assertNull(lazy.initializer);
        assertEquals("run 1", lazy.toString());
    }
}
