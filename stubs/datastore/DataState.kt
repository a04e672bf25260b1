// Stand-in for the data store's (shrunk) data state: the stored value and the store's write count when read.
package datastore

class DataState(@JvmField val value: String?, @JvmField val version: Int)
