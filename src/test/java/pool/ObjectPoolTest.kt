/*
 * Checks ObjectPool in both of its modes. Release fills the pool up to the size given first and
 * refuses anything more. Acquire hands back the newest object first, and null once the pool is
 * empty. Only mode 1 throws when the same object is released twice.
 */
package pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ObjectPoolTest {

    @Test
    fun poolHandsBackInLifoOrderUpToItsSize() {
        for (mode in 0..1) {
            val pool = ObjectPool(2, mode)
            assertNull(pool.acquire())
            assertTrue(pool.release("a"))
            assertTrue(pool.release("b"))
            assertFalse(pool.release("c"))
            assertEquals("b", pool.acquire())
            assertEquals("a", pool.acquire())
            assertNull(pool.acquire())
        }
    }

    @Test
    fun onlyModeOneRefusesADoubleRelease() {
        val item = Any()
        val plain = ObjectPool(2, 0)
        plain.release(item)
        // Mode 0 does not look for duplicates, so the same object is accepted a second time.
        assertTrue(plain.release(item))

        val checked = ObjectPool(2, 1)
        checked.release(item)
        try {
            checked.release(item)
            fail("double release accepted")
        } catch (expected: IllegalStateException) {
            assertEquals("Already in the pool!", expected.message)
        }
    }
}
