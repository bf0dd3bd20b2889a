/*
 * Checks both binarySearch forms over a sorted prefix of the given size. A found value returns its
 * index, and a missing one returns the bitwise complement of its insertion point.
 */
package app.collection

import org.junit.Assert.assertEquals
import org.junit.Test

class ContainerHelpersTest {

    @Test
    fun intFormFindsOrReturnsInsertionComplement() {
        // The trailing 1 lies past size and is not searched.
        val array = intArrayOf(2, 4, 6, 1)
        assertEquals(1, ContainerHelpers.binarySearch(3, 4, array))
        // 5 falls between 4 and 6, so the insertion point is 2 and the result is 2.inv(), which is
        // -3.
        assertEquals(2.inv(), ContainerHelpers.binarySearch(3, 5, array))
        assertEquals(0.inv(), ContainerHelpers.binarySearch(3, 1, array))
        assertEquals(3.inv(), ContainerHelpers.binarySearch(3, 7, array))
        // With size 0, any value gives 0.inv(), which is -1.
        assertEquals(0.inv(), ContainerHelpers.binarySearch(0, 2, ContainerHelpers.EMPTY_INTS))
    }

    @Test
    fun longFormFindsOrReturnsInsertionComplement() {
        val array = longArrayOf(-5L, 10L, 1L shl 40, 0L)
        // 1L shl 40 is beyond the int range, so this checks that the long form compares full
        // 64-bit values.
        assertEquals(2, ContainerHelpers.binarySearch(array, 3, 1L shl 40))
        // 0 sorts between -5 and 10, giving 1.inv().
        assertEquals(1.inv(), ContainerHelpers.binarySearch(array, 3, 0L))
        assertEquals(3.inv(), ContainerHelpers.binarySearch(array, 3, Long.MAX_VALUE))
    }
}
