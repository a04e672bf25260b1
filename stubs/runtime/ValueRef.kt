// Names kotlin-stdlib's Ref.ObjectRef (served), the box a flow operator keeps one collection's state in.
package runtime

typealias ValueRef = kotlin.jvm.internal.Ref.ObjectRef<Any?>
