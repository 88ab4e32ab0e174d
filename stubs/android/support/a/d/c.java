package android.support.a.d;

/**
 * Small replacement for the support library's array helper that the sparse map j calls: the
 * empty arrays, the size to allocate and a binary search over the first size keys.
 */
class c {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /** The array length to allocate for at least need entries: the next power of two, at least 4. */
    static int a(int need) {
        int size = 4;
        while (size < need) {
            size *= 2;
        }
        return size;
    }

    /** The index of value in the sorted first size entries of array, or ~(its insertion point). */
    static int a(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value) {
                lo = mid + 1;
            } else if (array[mid] > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
