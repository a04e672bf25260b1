/*
 * Builds a WindowTrackerImpl around a layout backend. It first tries the extensions backend, which
 * is computed at most once through a lazy wrapper around WindowExtensionsFactory. When that yields
 * null, it uses a process-wide CompatBackend instead. That CompatBackend is created on first need
 * under CompatBackend.lock.
 */
package window.backend;

import android.content.Context;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

import adapter.LayoutBackend;
import app.result.SynchronizedLazy;
import compat.CompatBackend;
import compat.CompatComponent;
import compat.CompatVersions;
import core.ApiVersion;
import kotlin.jvm.internal.Intrinsics;
import runtime.ClassRefs;

public final class WindowBackendProvider {

    public static final WindowBackendProvider INSTANCE = new WindowBackendProvider();

    /**
     * Evaluated on first getValue(); its value can be null when the extensions are unavailable.
     */
    public static final SynchronizedLazy lazyExtensions;
    public static final DefaultDecorator fallbackProvider = DefaultDecorator.INSTANCE;

    static {
        ClassRefs.of(WindowTracker.class).name();
        WindowExtensionsFactory windowExtensionsFactory = WindowExtensionsFactory.INSTANCE;
        lazyExtensions = new SynchronizedLazy(windowExtensionsFactory);
    }

    public static WindowTrackerImpl getWindowBackend(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        LayoutBackend backend = (LayoutBackend) lazyExtensions.getValue();
        // A null extensions backend selects the compat fallback path.
        if (backend == null) {
            CompatBackend current = CompatBackend.instance;
            // Double-checked creation: this unlocked read is the fast path, and the check repeated
            // under the lock means only one CompatBackend is ever stored.
            if (current == null) {
                ReentrantLock reentrantLock = CompatBackend.lock;
                reentrantLock.lock();
                try {
                    if (CompatBackend.instance == null) {
                        CompatComponent component = null;
                        try {
                            ApiVersion version = CompatVersions.current();
                            // A component is used only when the current API version is at least
                            // the minimum and the candidate reports valid. Otherwise the
                            // CompatBackend gets null.
                            if (version != null && ((BigInteger) version.bigInteger.getValue()).compareTo((BigInteger) ApiVersion.minimum.bigInteger.getValue()) >= 0) {
                                CompatComponent candidate = new CompatComponent(context);
                                if (candidate.isValid()) {
                                    component = candidate;
                                }
                            }
                        } catch (Throwable unused) {
                        }
                        CompatBackend.instance = new CompatBackend(component);
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }
            backend = CompatBackend.instance;
            Intrinsics.checkNotNull(backend);
        }
        Object defaults = WindowTrackerImpl.defaults;
        int mode = MetricsCalculator.mode;
        WindowTrackerImpl tracker = new WindowTrackerImpl(backend);
        fallbackProvider.getClass();
        return tracker;
    }
}
