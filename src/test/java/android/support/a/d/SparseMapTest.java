package android.support.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The sparse int map j of the first commit, with its helper c: b(key, value) puts, a(key) and
 * a(key, fallback) get, b(key) deletes, b() is the size, d(i)/e(i) the key and value at an index.
 */
public class SparseMapTest {

    // ---- put and get ----

    @Test
    public void putThenGetReturnsLatestValueOrFallback() {
        j<String> map = new j<>();
        map.b(5, "five");
        map.b(5, "FIVE");

        assertEquals("FIVE", map.a(5));
        assertEquals(1, map.b());
        assertNull(map.a(6));
        assertEquals("none", map.a(6, "none"));
    }

    // ---- delete ----

    @Test
    public void deletedKeyFallsBackAndLeavesTheOthers() {
        j<String> map = new j<>();
        map.b(1, "one");
        map.b(2, "two");
        map.b(3, "three");

        map.b(2);

        assertEquals("gone", map.a(2, "gone"));
        assertEquals(2, map.b());
        assertEquals(3, map.d(1));
        assertEquals("three", map.e(1));
    }

    // ---- growth ----

    @Test
    public void growsPastItsInitialCapacity() {
        j<Integer> map = new j<>(2);
        for (int key = 0; key < 100; key++) {
            map.b(key, key * 10);
        }

        assertEquals(100, map.b());
        assertEquals(Integer.valueOf(0), map.a(0));
        assertEquals(Integer.valueOf(990), map.a(99));
    }

    // ---- order ----

    @Test
    public void keepsKeysInAscendingOrderWhateverTheInsertOrder() {
        j<String> map = new j<>();
        map.b(30, "c");
        map.b(-4, "a");
        map.b(10, "b");

        assertEquals("{-4=a, 10=b, 30=c}", map.toString());
        assertEquals(2, map.f(30));
        assertEquals(~1, map.f(5));
    }
}
