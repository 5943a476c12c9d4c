/*
 * Replacement for the maker's OmniUtils: logs a user in to the mainframe through the iXpress broker
 * (here the stand-in server in stubs/).
 */
package com.peldavan.usso;

import com.peldavan.stubs.FormPost;
import com.peldavan.usso.data.OmniLoginStatus;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class OmniUtils {

    private static String authHostname;
    private static String authPort;
    private static String authDocument;

    public static void setAuthHostname(String hostname) {
        authHostname = hostname;
    }

    public static void setAuthPort(String port) {
        authPort = port;
    }

    public static void setAuthDocument(String document) {
        authDocument = document;
    }

    /** @return the broker's answer, or status -1 when the broker cannot be reached */
    public static OmniLoginStatus login(String userId, String password, String newPassword) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("userId", userId);
        fields.put("password", password);
        fields.put("newPassword", newPassword);
        try {
            Properties answer = FormPost.postForProperties(
                "http://" + authHostname + ":" + authPort + "/" + authDocument, fields);
            return new OmniLoginStatus(userId, answer.getProperty("token"),
                Integer.parseInt(answer.getProperty("status", "-1")),
                Integer.parseInt(answer.getProperty("error", "0")),
                answer.getProperty("errorField"), answer.getProperty("errorMessage"));
        } catch (IOException e) {
            return new OmniLoginStatus(userId, null, -1, -1, null, "iXpress broker not reachable: " + e);
        }
    }
}
