/*
 * Keeps up to maxPoolSize reusable objects in a fixed array used as a stack. release pushes into
 * slot count and acquire pops slot count - 1 and clears it, so the object released last is handed
 * out first. Mode 0 skips the duplicate-release check that every other mode makes.
 */
package pool

import androidx.core.util.Pools

internal class ObjectPool internal constructor(
    maxPoolSize: Int,
    private val mode: Int,
) : Pools.Pool<Any> {
    private val items: Array<Any?>
    /**
     * Number of filled slots: items[0 until count] hold pooled objects and every slot from count
     * upward is null.
     */
    private var count = 0

    init {
        when (mode) {
            0 -> {
                require(maxPoolSize > 0) { "The max pool size must be > 0" }

                items = arrayOfNulls(maxPoolSize)
            }

            else -> {
                require(maxPoolSize > 0) { "The max pool size must be > 0" }

                items = arrayOfNulls(maxPoolSize)
            }
        }
    }

    override fun acquire(): Any? {
        when (mode) {
            0 -> {
                if (count > 0) {
                    val index = --count
                    val value = items[index]
                    items[index] = null

                    return value
                }

                return null
            }

            else -> {
                if (count > 0) {
                    val value = items[--count]
                    items[count] = null

                    return value
                }

                return null
            }
        }
    }

    override fun release(instance: Any): Boolean {
        when (mode) {
            0 -> {
                // When the array is full, the instance is not stored and false is returned,
                // leaving the caller to discard it.
                if (count < items.size) {
                    items[count++] = instance

                    return true
                }

                return false
            }

            else -> {
                // Compares by reference across the whole array and throws IllegalStateException
                // before any slot is written if this exact instance is already pooled.
                check(items.none { it === instance }) { "Already in the pool!" }

                if (count < items.size) {
                    items[count++] = instance

                    return true
                }

                return false
            }
        }
    }
}
