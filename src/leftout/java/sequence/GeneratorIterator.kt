/*
 * Lazily walks a generating sequence: the first value comes from initialValueFunction, each later
 * one from nextValueFunction applied to the previous value, and a null value ends it.
 */
package sequence

internal class GeneratorIterator<T : Any>(private val generator: GeneratingSequence<T>) : Iterator<T> {
    /**
     * -2 means not started, -1 means the next value is still to compute, 1 means nextValue holds a
     * ready value, 0 means finished.
     */
    private var state: Int = -2
    private var nextValue: T? = null

    private fun computeNext() {
        val value = when (state) {
            -2 -> (generator.initialValueFunction as () -> T?)()
            else -> generator.nextValueFunction(nextValue!!)
        }

        nextValue = value
        state = if (value == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) {
            computeNext()
        }

        return state == 1
    }

    override fun next(): T {
        if (state < 0) {
            computeNext()
        }

        if (state == 0) {
            throw NoSuchElementException()
        }

        val nextValue = nextValue!!
        state = -1

        return nextValue
    }
}
