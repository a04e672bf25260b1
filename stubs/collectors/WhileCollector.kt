// Stands in for kotlinx-coroutines' takeWhile collector: passes values on until the filter refuses one.
package collectors

import flows.Sink
import safety.AbortCollection
import tasks.ValueFilter

class WhileCollector(private val filter: ValueFilter, private val downstream: Sink) : Sink {
    override suspend fun emit(value: Any?) {
        if (!filter(value)) {
            throw AbortCollection(this)
        }
        downstream.emit(value)
    }
}
