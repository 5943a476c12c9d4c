package com.peldavan.web;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.stubs.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Loads the shipped settings into the PropertyManager, starts the stand-in server, mocks a session. */
public class TestSettings {

    public static final String SHIPPED = "src/main/webapp/WEB-INF/security.properties";

    private static StandInServer standIn;

    /** Starts the stand-in server once for the whole test run, on the shipped settings, and loads them. */
    public static synchronized void startStandIn() throws Exception {
        if (standIn == null) {
            standIn = StandInServer.start(SHIPPED, "stubs/standin-data.properties");
        }
        PropertyManager.getInstance().init(SHIPPED);
    }

    /** @return a request whose session keeps its attributes */
    public static HttpServletRequest requestWithSession() {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = mock(HttpSession.class);
        when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
        doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1)))
            .when(session).setAttribute(anyString(), any());
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getSession()).thenReturn(session);
        when(request.getSession(anyBoolean())).thenReturn(session);
        return request;
    }

    /** @param keyValues key, value, key, value ... to replace (a null value removes the key); returns the file's path */
    public static String load(String... keyValues) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(SHIPPED)) {
            settings.load(in);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) {
                settings.remove(keyValues[i]);
            } else {
                settings.setProperty(keyValues[i], keyValues[i + 1]);
            }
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
