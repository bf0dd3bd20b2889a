/*
 * Static helpers for array-backed containers: shared empty arrays, and binary searches over the
 * sorted first size entries of an int or a long array. Both searches encode a miss as the
 * complement of the insertion point.
 */
package app.collection;

public abstract class ContainerHelpers {

  /**
   * Shared empty arrays that callers can reuse instead of allocating new ones.
   */
  public static final int[] EMPTY_INTS = new int[0];

  public static final Object[] EMPTY_OBJECTS = new Object[0];

  // Binary search over the first size entries; returns the index, or the complement of the insertion point.
  public static final int binarySearch(
          final int size,
          final int value,
          final int[] array
  ) {
    int low = 0;
    // Assumes the first size entries are sorted ascending.
    int high = size - 1;

    // With size 0, high is -1 and the loop is skipped, giving ~0 = -1. When there are duplicates,
    // any matching index may come back.
    while (low <= high) {
      // The unsigned shift keeps the midpoint correct even when low + high overflows an int.
      int mid = (low + high) >>> 1;
      int midVal = array[mid];
      if (midVal < value) {
        low = mid + 1;
      } else {
        // This is only reached when midVal >= value, so the test means the two are equal.
        if (midVal <= value) {
          return mid;
        }
        high = mid - 1;
      }
    }
    // For {2,4,6}, size 3 and value 5, this returns ~2 = -3, and the caller recovers the insertion
    // point with ~result.
    return ~low;
  }

  /**
   * The same search for longs, but the array comes first in the parameter list.
   */
  public static final int binarySearch(
          final long[] array,
          final int size,
          final long value
  ) {
    int low = 0;
    int high = size - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      long midVal = array[mid];
      if (midVal < value) {
        low = mid + 1;
      } else {
        if (midVal <= value) {
          return mid;
        }
        high = mid - 1;
      }
    }
    return ~low;
  }
}
