// Stands in for kotlinx-coroutines' internal AbortFlowException: stops a collection on behalf of one collector.
package safety

import kotlinx.coroutines.CancellationException

class AbortCollection(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
