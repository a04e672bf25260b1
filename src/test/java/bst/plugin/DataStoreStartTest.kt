/*
 * Covers three BstPluginHelper roles around a file-backed DataStoreCore: running migrations once
 * before the first read, reading directly when there are no migrations, and an actor that reacts
 * to its scope ending. The first test makes the first migration attempt fail. It then races four
 * coroutines to show that the retry runs exactly once under the mutex and that the migrated value
 * is both cached and written back to the file.
 */
package bst.plugin

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DataStoreStartTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun runIfNeededInitialisesOnceUnderTheMutexAndRetriesAfterAFailure(): Unit = runBlocking {
        val file = folder.newFile("store").apply { writeText("a") }
        val store = datastore.DataStoreCore(file)
        val calls = AtomicInteger()
        // Fails on the first call and sleeps 50 ms on later ones, so concurrent callers overlap
        // while the mutex is held.
        val migration: (String?) -> String? = { value ->
            check(calls.incrementAndGet() > 1) { "first run fails" }
            Thread.sleep(50)
            value + "b"
        }
        val start = BstPluginHelper(store, listOf(migration))
        try {
            start.runIfNeeded()
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("first run fails", e.message)
        }
        // A failed run leaves no cached state and releases the mutex, so the next call can retry.
        assertNull(store.cache.state)
        assertFalse((start.first as Mutex).isLocked)

        List(4) { async(Dispatchers.Default) { start.runIfNeeded() } }.awaitAll()
        start.runIfNeeded()
        // Two calls in total: the failed first one, then a single successful one shared by all the
        // concurrent and later callers.
        assertEquals(2, calls.get())
        assertEquals("ab", store.cache.state!!.value)
        assertEquals("ab", file.readText())
    }

    @Test
    fun withoutHandlersTheStoreIsReadDirectly(): Unit = runBlocking {
        val store = datastore.DataStoreCore(folder.newFile("plain").apply { writeText("x") })
        BstPluginHelper(store, emptyList<Any>()).runIfNeeded()
        assertEquals("x", store.cache.state!!.value)
        // With no migrations, the file content is cached unchanged at version 0.
        assertEquals(0, store.cache.state!!.version)
    }

    @Test
    fun actorHearsTheEndOfItsScopeAndClosesItsQueue() {
        val job = Job()
        var cause: Throwable? = null
        // The second argument receives the completion cause of the scope's job.
        val actor = BstPluginHelper(CoroutineScope(job), { cause = it }, object : datastore.ActorConsumer {})
        assertNull(cause)
        job.cancel()
        // Cancelling the job reports a CancellationException and closes the actor's channel for
        // sending.
        assertTrue(cause is CancellationException)
        assertTrue((actor.third as Channel<*>).isClosedForSend)
    }
}
