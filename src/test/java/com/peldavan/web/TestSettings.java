package com.peldavan.web;

import com.peldavan.lhsd.util.PropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Loads the shipped settings, with some keys replaced, into the PropertyManager. */
public class TestSettings {

    public static final String SHIPPED = "src/main/webapp/WEB-INF/security.properties";

    /** @param keyValues key, value, key, value ... to replace; returns the file's path */
    public static String load(String... keyValues) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(SHIPPED)) {
            settings.load(in);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            settings.setProperty(keyValues[i], keyValues[i + 1]);
        }
        File file = File.createTempFile("security", ".properties");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        PropertyManager.getInstance().init(file.getPath());
        return file.getPath();
    }
}
