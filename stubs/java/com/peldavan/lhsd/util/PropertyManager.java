/*
 * Replacement for the maker's PropertyManager: the singleton holding the web app's properties file.
 */
package com.peldavan.lhsd.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyManager {

    private static final PropertyManager INSTANCE = new PropertyManager();

    private Properties properties = new Properties();

    public static PropertyManager getInstance() {
        return INSTANCE;
    }

    /** Loads the properties file; a file that cannot be read leaves the properties empty. */
    public synchronized void init(String file) {
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            loaded.load(in);
        } catch (IOException e) {
            System.err.println("PropertyManager: cannot read [" + file + "]: " + e);
        }
        properties = loaded;
    }

    /** @return the value, or null when the key is absent */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
