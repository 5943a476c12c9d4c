/*
 * Exercises ArrayTable as a key-value table through put, get, remove, containsKey, size, getKeys,
 * toString, clone and clear. The first test adds ten entries and then removes three, which by its
 * name moves the table between its storage forms, and checks that no entry is lost or duplicated
 * in either direction. The second test checks that removing from a small table leaves the
 * neighbouring entries reachable. Keys are compared as sets because the tests rely on no order
 * from getKeys.
 */
package com.peldavan.omni.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ArrayTableTest {

    /**
     * Gathers the keys into a set, so key checks ignore order, and a duplicated key would show up
     * as a smaller size than expected.
     */
    private static Set keys(ArrayTable table) {
        return new HashSet(Collections.list(table.getKeys()));
    }

    @Test
    public void keepsEntriesAcrossTheSwitchToHashtableAndBack() {
        ArrayTable table = new ArrayTable();
        for (int i = 0; i < 10; i++) {
            table.put("k" + i, i);
        }
        assertEquals(10, table.size());
        assertEquals(9, table.get("k9"));
        assertEquals(10, keys(table).size());
        // remove returns the value it held, so removing k2 gives 2, and the three removals leave 7
        // entries.
        assertEquals(2, table.remove("k2"));
        assertEquals(1, table.remove("k1"));
        assertEquals(0, table.remove("k0"));
        assertEquals(7, table.size());
        assertFalse(table.containsKey("k0"));
        assertTrue(table.containsKey("k3"));
        assertEquals(9, table.get("k9"));
        // Putting an existing key replaces its value, so the size stays at 7.
        table.put("k3", "three");
        assertEquals("three", table.get("k3"));
        assertEquals(7, table.size());
        assertTrue(table.toString().contains("Key = k3 Value = three"));
        // The clone is taken before clear, and it still holds seven entries afterwards, so
        // clearing the original does not empty the copy.
        ArrayTable copy = (ArrayTable) table.clone();
        table.clear();
        assertEquals(0, table.size());
        // An empty table prints this fixed text rather than an empty string.
        assertEquals("Null ArrayTable", table.toString());
        assertFalse(table.getKeys().hasMoreElements());
        assertEquals(7, copy.size());
        assertEquals(keys(copy), new HashSet(java.util.Arrays.asList("k3", "k4", "k5", "k6", "k7", "k8", "k9")));
    }

    @Test
    public void arrayRemoveKeepsTheOtherEntries() {
        ArrayTable table = new ArrayTable();
        table.put("a", 1);
        table.put("b", 2);
        table.put("c", 3);
        assertEquals(2, table.remove("b"));
        // A second remove of the same key gives null rather than failing.
        assertNull(table.remove("b"));
        assertEquals(3, table.get("c"));
        assertEquals(2, table.size());
        table.remove("a");
        table.remove("c");
        assertNull(table.get("a"));
        assertEquals(0, table.size());
    }
}
