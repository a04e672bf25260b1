// Stand-in for the data store's (shrunk) core: a value kept in a file, read and written under the store's lock.
package datastore

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DataStoreCore(private val file: File) {
    /** In-memory cache of the last state. */
    @JvmField
    val cache = Cache()
    private val lock = Lock()
    private var version = 0

    fun storeLock(): Lock = lock

    /** A null value deletes the file. Call with the lock held. */
    fun write(value: String?): DataState {
        // The file is written in place, while DataStore itself writes a scratch file and renames
        // it over the old one.
        if (value == null) file.delete() else file.writeText(value)
        version++
        return DataState(value, version)
    }

    class Lock {
        private val mutex = Mutex()

        suspend fun withLock(block: suspend () -> Any?): Any? = mutex.withLock { block() }
    }

    class Cache {
        @Volatile
        @JvmField
        var state: DataState? = null

        /** Keeps the newer of the cached and the given state and returns it. */
        @Synchronized
        fun update(newState: DataState): DataState {
            val current = state
            if (current == null || newState.version >= current.version) {
                state = newState
            }
            return state!!
        }
    }

    companion object {
        /** Reads the file's state; when the lock is not held yet, under the lock. */
        @JvmStatic
        suspend fun readState(store: DataStoreCore, lockHeld: Boolean): DataState {
            if (!lockHeld) {
                return store.lock.withLock { readState(store, true) } as DataState
            }
            return DataState(if (store.file.exists()) store.file.readText() else null, store.version)
        }
    }
}
