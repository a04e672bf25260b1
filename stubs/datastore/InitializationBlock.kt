// Stand-in for the data store's (shrunk) initialisation block: runs the start-up handlers on the stored value.
package datastore

import bst.plugin.BstPluginHelper

/** Runs with the store's lock held. completion is the shrunk form's continuation slot (always null). */
class InitializationBlock(private val store: DataStoreCore, private val runOnce: BstPluginHelper, completion: Any?) : suspend () -> Any? {
    /** Each handler maps the value to a new one; a changed value is written. */
    override suspend fun invoke(): Any? {
        val state = DataStoreCore.readState(store, true)
        var value = state.value
        for (handler in runOnce.third as List<*>) {
            @Suppress("UNCHECKED_CAST")
            value = (handler as (String?) -> String?)(value)
        }
        return if (value == state.value) state else store.write(value)
    }
}
