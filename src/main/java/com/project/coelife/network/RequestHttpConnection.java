/*
 * Sends one form-encoded POST and returns the whole reply body as text. The form is built from the
 * ContentValues before the connection opens and is written in full before the status is read.
 * Failures of any kind come back as null rather than as exceptions. A new connection is made per
 * call and is disconnected when the call ends.
 */
package com.project.coelife.network;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form fields to the wallet server and returns the reply body. The system property
 * wallet.server (for example http://127.0.0.1:8080), when set, replaces the scheme and host of
 * every URL.
 */
public class RequestHttpConnection {

    /**
     * Returns the body of the reply, or null when the request fails or the server does not answer
     * 200.
     */
    public String request(String _url, ContentValues _params) {
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(_url);
            // The override keeps the path and query from getFile(). For example, a base ending in
            // "/" and a URL whose file is /web/login_ok.php give the base without its slash,
            // followed by /web/login_ok.php.
            String server = System.getProperty("wallet.server");
            if (server != null && !server.isEmpty()) {
                url = new URL(server.replaceAll("/+$", "") + url.getFile());
            }

            // Each key and value is URL-encoded in UTF-8 and the pairs are joined with "&", so id
            // alice and PIN 1234 give id=alice&pin=1234. A null value is sent as an empty value.
            StringBuilder form = new StringBuilder();
            if (_params != null) {
                for (Map.Entry<String, Object> parameter : _params.valueSet()) {
                    if (form.length() > 0) form.append('&');
                    Object value = parameter.getValue();
                    form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                }
            }

            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");
            // The connect and read limits are 15 seconds each. A timeout throws and ends in the
            // catch, which returns null.
            urlConn.setConnectTimeout(15000);
            urlConn.setReadTimeout(15000);
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Closing the output stream finishes the request body before getResponseCode waits for
            // the reply.
            try (OutputStream os = urlConn.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }

            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = urlConn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Bytes are collected first and decoded once at the end. A multi-byte UTF-8
                // character split across two 4096-byte reads therefore still decodes correctly.
                while ((n = is.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            // A bad URL, an I/O error or an encoding error all come here, so callers must treat
            // null as the only failure signal.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }
}
