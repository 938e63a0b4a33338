/*
 * Performs one blocking HTTP exchange. get and post both go through exchange, which sends the URL
 * through Backend.resolve and writes any body as UTF-8 JSON. It returns the reply body as text, or
 * throws HttpException with the status and body for any code outside 2xx. read drains and closes
 * the reply stream, and the connection is disconnected in finally on every path.
 */
package plobalapps.android.baselib.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The libraries' one network layer: a blocking HTTP exchange (call it off the main thread) to the
 * address that {@link Backend} gives for the URL.
 */
public final class Http {
    /**
     * Applied separately to connecting and to each read, so a slowly streaming reply can take
     * longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private Http() {
    }

    /** A reply other than 2xx. */
    public static class HttpException extends IOException {
        public final int code;
        /**
         * Holds the server's reply text so callers can show or parse an error body, such as a
         * refusal's JSON.
         */
        public final String body;

        public HttpException(int code, String body) {
            super("HTTP " + code + ": " + body);
            this.code = code;
            this.body = body;
        }
    }

    public static String get(String url, Map<String, String> headers) throws IOException {
        return exchange("GET", url, null, headers);
    }

    public static String post(String url, String json, Map<String, String> headers) throws IOException {
        return exchange("POST", url, json, headers);
    }

    /**
     * A null body sends no content and a null headers map adds nothing. Caller headers come after
     * the default Accept, so they can replace it. Content-Type is set after them, so it wins
     * whenever a body is sent.
     */
    public static String exchange(String method, String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Backend.resolve(url)).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // From 400 up getInputStream throws, so the error stream is read instead; it may be
            // null, which gives an empty text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            // Codes below 200 and unfollowed 3xx replies also throw, for example 304 becomes
            // HttpException(304, body).
            if (code < 200 || code >= 300) {
                throw new HttpException(code, text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All the bytes are decoded at once, so a multi-byte character split across two
            // buffers still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
