// Stand-in for the data store's (shrunk) data state: the stored value and the store's write count when read.
package H

class c_2(@JvmField val value: String?, @JvmField val version: Int)
