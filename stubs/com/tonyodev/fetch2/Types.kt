// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2

enum class Status { ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, REMOVED, DELETED }

/** Why a download failed; value is a stable code. */
enum class Error(val value: Int) { NONE(-1), UNKNOWN(0), REQUEST_NOT_SUCCESSFUL(1), CONNECTION_ERROR(2) }

enum class Priority { NORMAL, HIGH }

enum class NetworkType { ALL }

/** What enqueue does with a download that has the same id: it starts it anew. */
enum class EnqueueAction { REPLACE_EXISTING }
