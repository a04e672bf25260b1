// Names kotlinx-coroutines' Flow and FlowCollector (served) as the merged flow operators call them.
package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias Source = Flow<Any?>
typealias StateSource = Flow<Any?>
typealias Sink = FlowCollector<Any?>
