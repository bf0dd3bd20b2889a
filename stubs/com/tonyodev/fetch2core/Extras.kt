// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2core

/** Custom key/value pairs carried by a request and its download. */
class Extras(map: Map<String, String>) {
    @JvmField
    val map: Map<String, String> = HashMap(map)
}
