// Names the stdlib function types the merged flow operators take (onStart action, takeWhile predicate, key selector).
package tasks

import flows.Sink

typealias StartAction = suspend (Sink) -> Unit
typealias ValueFilter = suspend (Any?) -> Boolean
typealias ValueTransform = (Any?) -> Any?
