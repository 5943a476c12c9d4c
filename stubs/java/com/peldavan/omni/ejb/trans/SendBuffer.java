/*
 * Replacement for the maker's SendBuffer: the named values a ServletTransaction sends.
 */
package com.peldavan.omni.ejb.trans;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendBuffer {

    final Map<String, String> values = new LinkedHashMap<>();

    public void putValue(String name, String value) {
        values.put(name, value);
    }
}
