/*
 * Replacement for the maker's MssClient: asks the DSS permissions servlet (here the stand-in server
 * in stubs/) for a user's permissions.
 */
package com.peldavan.lhsd.mss.client;

import com.peldavan.stubs.FormPost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class MssClient {

    private static String defaultMssServletURL;

    public static void setDefaultMssServletURL(String url) {
        defaultMssServletURL = url;
    }

    /**
     * @param extraFields further request fields, or null
     * @return the servlet's map: "Status" (Integer, 0 ok) with "Permissions" or "ErrorMessage"
     */
    public static Map getPermissionsResults(String authType, String token, String userId, String scope,
                                            String app, String appName, Map<String, String> extraFields)
            throws IOException, ClassNotFoundException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("authType", authType);
        fields.put("token", token);
        fields.put("userId", userId);
        fields.put("scope", scope);
        fields.put("app", app);
        fields.put("appName", appName);
        if (extraFields != null) {
            fields.putAll(extraFields);
        }
        byte[] answer = FormPost.post(defaultMssServletURL, fields);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(answer))) {
            return (Map) in.readObject();
        }
    }
}
