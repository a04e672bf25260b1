// Stands in for kotlinx-coroutines' distinctUntilChangedBy collector: drops a value whose key equals the previous one.
package collectors

import flows.Sink
import runtime.ValueRef
import tasks.ValueTransform

class StatefulCollector(private val previousKey: ValueRef, private val downstream: Sink, private val keyOf: ValueTransform) : Sink {
    init {
        previousKey.element = NONE
    }

    override suspend fun emit(value: Any?) {
        val key = keyOf(value)
        if (previousKey.element === NONE || previousKey.element != key) {
            previousKey.element = key
            downstream.emit(value)
        }
    }

    private companion object {
        val NONE = Any()
    }
}
