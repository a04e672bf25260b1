// Stands in for kotlinx-coroutines' internal SafeCollector: emits only from the collecting coroutine, until released.
package safety

import flows.Sink
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

class CheckedSink(private val downstream: Sink, private val collectContext: CoroutineContext) : Sink {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow invariant is violated: emission after the collector was released" }
        // Compares only the Job; SafeCollector also rejects a changed dispatcher or other context
        // element.
        check(currentCoroutineContext()[Job] === collectContext[Job]) {
            "Flow invariant is violated: emission from another coroutine is detected"
        }
        downstream.emit(value)
    }

    fun release() {
        released = true
    }
}
