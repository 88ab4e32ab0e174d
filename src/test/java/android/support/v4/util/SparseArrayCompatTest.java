/*
 * Checks the sparse int-keyed map: replacing a value, defaults for absent keys, deletion, growth
 * from a small capacity, and keys kept in ascending order, which indexOfKey and toString expose.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The first commit's copy of the support library's sparse int map. */
public class SparseArrayCompatTest {

    // ---- put and get ----

    @Test
    public void putThenGetReturnsLatestValueOrFallback() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(5, "five");
        // Putting an existing key replaces its value instead of adding an entry, so size stays 1.
        map.put(5, "FIVE");

        assertEquals("FIVE", map.get(5));
        assertEquals(1, map.size());
        assertNull(map.get(6));
        // The two-argument get returns the given default for an absent key, where the one-argument
        // form returns null.
        assertEquals("none", map.get(6, "none"));
    }

    // ---- delete ----

    @Test
    public void deletedKeyFallsBackAndLeavesTheOthers() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(1, "one");
        map.put(2, "two");
        map.put(3, "three");

        map.delete(2);

        assertEquals("gone", map.get(2, "gone"));
        // After key 2 goes, the remaining keys 1 and 3 sit at indices 0 and 1, so index 1 reads
        // key 3 and "three".
        assertEquals(2, map.size());
        assertEquals(3, map.keyAt(1));
        assertEquals("three", map.valueAt(1));
    }

    // ---- growth ----

    @Test
    public void growsPastItsInitialCapacity() {
        // Capacity 2 means the 100 puts must grow the storage several times; storing key * 10 lets
        // the last check expect 990.
        SparseArrayCompat<Integer> map = new SparseArrayCompat<>(2);
        for (int key = 0; key < 100; key++) {
            map.put(key, key * 10);
        }

        assertEquals(100, map.size());
        assertEquals(Integer.valueOf(0), map.get(0));
        assertEquals(Integer.valueOf(990), map.get(99));
    }

    // ---- order ----

    @Test
    public void keepsKeysInAscendingOrderWhateverTheInsertOrder() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(30, "c");
        map.put(-4, "a");
        map.put(10, "b");

        assertEquals("{-4=a, 10=b, 30=c}", map.toString());
        assertEquals(2, map.indexOfKey(30));
        // A missing key yields the complement of its insertion point: 5 would go between -4 and 10
        // at index 1, so the result is ~1, that is -2.
        assertEquals(~1, map.indexOfKey(5));
    }
}
