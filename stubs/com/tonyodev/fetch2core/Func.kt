// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2core

/** Receives the result of an asynchronous Fetch call, on the main thread. */
fun interface Func<R> {
    fun call(result: R)
}
