// Stand-in for HttpUtils of the maker's utility library com.common.utils (no registry serves it):
// a real HTTP POST, made off the caller's thread, one request at a time.
package com.common.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void post(String url, Map<String, String> headers, String body, Callback callback) {
        final Request request = new Request(url, headers, body);
        executor.execute(() -> {
            byte[] content;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    conn.disconnect();
                    throw new IOException("HTTP " + code);
                }
                try (InputStream in = conn.getInputStream()) {
                    content = in.readAllBytes();
                }
            } catch (IOException e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(new Response(content));
        });
    }
}
