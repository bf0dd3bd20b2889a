// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2okhttp

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** The HTTP transport Fetch downloads through. */
class OkHttpDownloader(@JvmField val client: OkHttpClient) {

    /** GETs url with headers, asking for the bytes from offset on when offset > 0. */
    fun execute(url: String, headers: Map<String, String>, offset: Long): Response {
        // Fetch2's execute takes a ServerRequest, not these url, headers and offset.
        val builder = Request.Builder().url(url)
        headers.forEach { (k, v) -> builder.header(k, v) }
        if (offset > 0) builder.header("Range", "bytes=$offset-")
        return client.newCall(builder.build()).execute()
    }
}
