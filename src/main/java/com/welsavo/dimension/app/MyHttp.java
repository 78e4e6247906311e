/*
 * Sends one HTTP request with HttpURLConnection and hands the result to a callback. Callers build
 * the request with the constructor and the chained url, field and header setters, then call
 * runTask. runTask blocks the calling thread for the whole exchange, so the activities here call
 * it from a new Thread and post the result back to the main thread.
 */
package com.welsavo.dimension.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects a request (method, url, form fields, headers) and sends it with runTask() on the
 * calling thread. Exactly one of the two callbacks runs, on that same thread, with the body text
 * or an error message.
 */
public class MyHttp {

    public enum RequestMethod {GET, POST}

    public interface Response {
        void onResponse(String response);

        void onError(String msg);
    }

    private static final int TIMEOUT_MS = 15000;

    private final RequestMethod method;
    private final Response response;
    private String url;
    /**
     * Name and value pairs in call order; a repeated name is sent each time. They are used only
     * for POST, so a GET carries no fields.
     */
    private final ArrayList<String[]> fields = new ArrayList<>();
    /**
     * Keeps insertion order; setting a name again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public MyHttp(RequestMethod method, Response response) {
        this.method = method;
        this.response = response;
    }

    public MyHttp url(String url) {
        this.url = url;
        return this;
    }

    public MyHttp field(String name, String value) {
        fields.add(new String[]{name, value});
        return this;
    }

    public MyHttp header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void runTask() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds and applies separately to connecting and to each read wait.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == RequestMethod.POST) {
                StringBuilder form = new StringBuilder();
                for (String[] field : fields) {
                    if (form.length() > 0) form.append('&');
                    // Names and values are URL-encoded as UTF-8, with spaces becoming '+', and a
                    // null value is sent empty: a="x y" and b=null give "a=x+y&b=".
                    form.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
                }
                byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // This is set after the caller's headers, so for POST it replaces any Content-Type
                // passed through header().
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is in bytes, not characters.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above read the error stream, which can be null; the body is then
            // empty, and onError gets e.g. "404 ".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : read(in);
            connection.disconnect();
            if (code >= 400) {
                response.onError(code + " " + body);
                return;
            }
        } catch (Exception e) {
            response.onError(e.toString());
            return;
        }
        // This call is outside the try, so an exception thrown inside onResponse reaches the
        // caller instead of turning into onError.
        response.onResponse(body);
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // stream.read fills at most 8192 bytes a time and returns -1 at the end, which ends
            // the loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
