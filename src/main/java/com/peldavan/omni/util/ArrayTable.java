package com.peldavan.omni.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class ArrayTable is a key-value table.  <p>  This implementation is optimized for speed and space utilization of relatively 
 * small number of key-value pairs that are unknown prior to initialization.  Based on the number of key-value pairs added, ArrayTable dynamically 
 * stores the entries using an array or hashtable in order to optimize for space and speed.  The array implementation used here is a one-dimensional Object[]:
 * even-numbered cells store keys, and odd-numbered cells, their values.  
 * <p>
 *<p> Usage:
 *<OL>
 *<LI> When less than 8 entries the class stores entries in an array
 *<LI> Eight entries triggers a change to a Hashtable and then all entries are added to the Hashtable.
 *<LI> More than 8 entries stores key-value pairs in a Hashtable
 *<LI> Fewer that 8 entries again triggers a change back to an array
 *</OL>
 *
 */
public class ArrayTable implements Cloneable, Serializable {
    static final long serialVersionUID = -9138972290762341459L;

    /**
     * Represents a the number of entries before we swap our datastore from an
     * Object[] to a Hashtable.<p>
     * Initialized to 8
     */
    private static final int ARRAY_BOUNDARY = 8;

    /**
     * Holds either a Object[] or a Hashtable
     */
    private Object _table = null;


    /**
     * Puts the specified key and value onto the table.
     * @param pVal value
     */
    public synchronized void put(Object key, Object pVal) {
        if (_table == null) {
            _table = new Object[] {
                key, pVal };
        }
        else {
            int count = size();
            if (count < ARRAY_BOUNDARY) {
                arrayPut(key, pVal);
            }
            else {
                if (count == ARRAY_BOUNDARY && isArray()) {
                    grow();
                }
                ((Hashtable) _table).put(key, pVal);
            }
        }
    }

    /**
     * Puts the key and value into the array.<p>
     * To keep true to the Hashtable's put concept, if the key is already exists, then instead of
     * adding a dup to the array, update the value; otherwise the pair is added to the end.
     * @param key
     * @param pVal
     */
    private void arrayPut(Object key, Object pVal) {
        // replace the value if this key is already here
        if (containsKey(key)) {
            Object[] array = (Object[]) _table;
            for (int j = 0; j < array.length - 1; j += 2) {
                if (array[j].equals(key)) {
                    array[j + 1] = pVal;
                    return;
                }
            }
        }
        else {
            // Add to the end if this key is unique
            Object[] array = (Object[]) _table;
            int size = array.length;
            Object[] temp = new Object[size + 2];
            System.arraycopy(array, 0, temp, 0, size);
            temp[size] = key;
            temp[size + 1] = pVal;
            _table = temp;
        }
    }

    /**
     * Gets the object associated with the specified key in the ArrayTable.
     * @param pKey a String
     * @returns the value of the specified value
     */
    public synchronized Object get(Object pKey) {
        Object rtn = null;
        if (_table != null) {
            if (isArray()) {
                rtn = arrayGet(pKey);
            }
            else {
                rtn = ((Hashtable) _table).get(pKey);
            }
        }
        return rtn;
    }

    /**
     * Gets the value for the specified key.<p>
     * The value of the first matching key found is returned.
     * @returns the object associated with the specified key
     * @param pKey key
     */
    private Object arrayGet(Object pKey) {
        Object rtn = null;
        Object[] array = (Object[]) _table;
        for (int i = 0; i < array.length - 1; i += 2) {
            if (array[i].equals(pKey)) {
                rtn = array[i + 1];
                break;
            }
        }
        return rtn;
    }

    /**
     * Returns the number of entries in the table.
     * @returns number of entries.
     */
    public synchronized int size() {
        int rtn = 0;
        if (_table != null) {
            if (isArray()) {
                rtn = ((Object[]) _table).length / 2;
            }
            else {
                rtn = ((Hashtable) _table).size();
            }
        }
        return rtn;
    }

    /**
     * Checks to see if the key exists in the array table
     * @returns true if found, false otherwise
     * @param tmpKey the key to look for
     */
    public synchronized boolean containsKey(Object tmpKey) {
        boolean rtn = false;
        if (_table != null) {
            if (isArray()) {
                rtn = arrayContainsKey(tmpKey);
            }
            else {
                rtn = ((Hashtable) _table).containsKey(tmpKey);
            }
        }
        return rtn;
    }

    /**
     * Checks to see if the key exists in the array table.<p>
     * Does a linear serach of a one-dimensional Object[]: even-numbered cells store keys,
     * odd-numbered cells, their values.
     * @returns true if found, false otherwise
     * @param tmpKey the key to look for
     */
    private boolean arrayContainsKey(Object tmpKey) {
        boolean rtn = false;
        Object[] array = (Object[]) _table;
        for (int i = 0; i < array.length - 1; i += 2) {
            if (array[i].equals(tmpKey)) {
                rtn = true;
                break;
            }
        }
        return rtn;
    }

    /**
     * Removes the specified key from the table.
     */
    public synchronized Object remove(Object key) {
        Object rtn = null;
        if (_table != null && key != null) {
            if (isArray()) {
                rtn = arrayRemove(key);
            }
            else {
                rtn = ((Hashtable) _table).remove(key);
                if (size() == (ARRAY_BOUNDARY - 1)) {
                    // back below the boundary, switch back to an array
                    shrink();
                }
            }
        }
        return rtn;
    }

    private Object arrayRemove(Object key) {
        Object rtn = null;
        int index = -1; // index of the key to remove
        Object[] array = (Object[]) _table;

        // Locate the index of the key to remove
        for (int idx = array.length - 2; idx >= 0; idx -= 2) {
            // Remove the last one added if more than one with this key
            if (array[idx].equals(key)) {
                index = idx;
                rtn = array[idx + 1];
                break;
            }
        }
        // Simple array copy on each side of the index
        if (index != -1) {
            Object[] temp = new Object[array.length - 2];
            System.arraycopy(array, 0, temp, 0, index);
            if (index < temp.length) {
                System.arraycopy(array, index + 2, temp, index, temp.length
                        - index);
            }
            _table = (temp.length == 0) ? null : temp;
        }
        return rtn;
    }

    /**
     * Clears the array
     */
    public synchronized void clear() {
        if (_table != null) {
            if (isArray()) {
                arrayClear();
            }
            else {
                ((Hashtable) _table).clear();
            }

            _table = null;
        }
    }

    /**
     * Clear the array table.
     * Set each cell in the array to null.
     */
    private void arrayClear() {
        Object[] array = (Object[]) _table;
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
    }

    /**
     * Clones this array table
     * @returns Object Clone of a given ArrayTable
     */
    public synchronized Object clone() {
        ArrayTable rtn = new ArrayTable();
        if (isArray()) {
            Object[] array = (Object[]) _table;
            for (int i = 0; i < array.length - 1; i += 2) {
                rtn.put(array[i], array[i + 1]);
            }
        }
        else if (_table != null) {
            Hashtable htable = (Hashtable) _table;
            for (Enumeration e = htable.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                rtn.put(key, htable.get(key));
            }
        }
        return rtn;
    }

    /**
     * Returns an Enumeration of the keys in this array table.
     * Allows sequential processing of all keys on this table.
     * @returns an Enumeration on this array table's keys
     */
    public synchronized Enumeration getKeys() {
        Enumeration rtn = null;
        if (size() == 0) {
            rtn = new EmptyEnumerator();
        }
        else {
            if (isArray()) {
                rtn = new Enumerator();
            }
            else {
                rtn = ((Hashtable) _table).keys();
            }
        }
        return rtn;
    }

    /**
     * Used to determine if this table implementation is based on an Object[]
     * or a Hashtable.
     * @returns true is a Object... false if a Hashtable
     */
    private boolean isArray() {

        return _table instanceof Object[];
    }

    /**
     * Called to grow this ArrayTable from an array to a hashtable.  The Hashtable's
     * initial capacity is half the array's length.
     */
    private void grow() {
        Object[] temp = (Object[]) _table;
        Hashtable table = new Hashtable(temp.length / 2);
        // Dump them all into the hashtable
        // a Hashtable holds no null value; a key without a value reads as absent there
        for (int i = 0; i < temp.length; i += 2) {
            if (temp[i + 1] != null) table.put(temp[i], temp[i + 1]);
        }
        _table = table;
    }

    /**
     * Called to shrink this ArrayTable from a hashtable to an array.  The array
     * holds two cells (key and value) for each entry of the Hashtable.
     */
    private void shrink() {
        Hashtable table = (Hashtable) _table;
        int size = 2 * table.size();
        Object[] temp = new Object[size];
        Enumeration e = table.keys();
        int i = 0;
        // Dump them all into the array
        while (e.hasMoreElements()) {
            Object tmpKey = e.nextElement();
            temp[i] = tmpKey;
            temp[i + 1] = table.get(tmpKey);
            i += 2;
        }
        _table = temp;
    }

    /**
     * Used to output the entries in the ArrayTable.
     */
    public String toString() {
        StringBuffer rtn = new StringBuffer(200);
        if (_table == null) {
            rtn.append("Null ArrayTable");
            return rtn.toString();
        }
        if (isArray()) {
            Object[] array = (Object[]) _table;
            for (int i = 0; i < array.length - 1; i += 2) {
                rtn.append("Key = " + array[i] + " Value = " + array[i + 1]
                        + "\n");
            }
        }
        else {
            Hashtable htable = (Hashtable) _table;
            for (Enumeration e = htable.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                rtn.append("Key = " + key + " Value = "
                        + htable.get(key) + "\n");
            }
        }
        return rtn.toString();
    }

    /**
     * Enumeration with no elements, used for an empty table
     *
     */
    class EmptyEnumerator implements Enumeration {
        public boolean hasMoreElements() {
            return false;
        }

        public Object nextElement() {
            return null;
        }
    }

    /**
     * Enumeration over the keys of the array
     *
     */
    class Enumerator implements Enumeration {
        Object[] _list = null;
        int _current = 0;

        Enumerator() {
            _list = (Object[]) _table;
        }

        public boolean hasMoreElements() {
            return _current < _list.length; // We only want every other element for the key
        }

        public Object nextElement() {
            Object rtn = _list[_current];
            _current += 2;
            return rtn;
        }
    }

} // end class ArrayTable
