/*
 * Stand-in helper, shared by the replacements in stubs/: posts form fields over HTTP to the
 * stand-in server (wire protocol in the README's stubs/ section).
 */
package com.peldavan.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class FormPost {

    /** Posts the fields, form-encoded in UTF-8; a refused connection or a non-200 answer throws IOException. */
    public static byte[] post(String url, Map<String, String> fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Posts the fields and reads the answer as java.util.Properties text. */
    public static Properties postForProperties(String url, Map<String, String> fields) throws IOException {
        Properties answer = new Properties();
        answer.load(new ByteArrayInputStream(post(url, fields)));
        return answer;
    }
}
