/*
 * Posts a UTF-8 body, optionally gzip-compressed, over HttpURLConnection with 30-second connect
 * and read timeouts. The request's content type and headers are copied onto the connection. The
 * status code is then sorted into success, a client error that is not retried, or a retryable
 * failure. The callback is invoked exactly once per call, and the connection is always
 * disconnected afterwards.
 */
package com.mitetia.sdk.common.network;

import com.mitetia.sdk.common.network.transmission.FailureReason;
import com.mitetia.sdk.common.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Posts a body to a URL and reports the outcome to a callback; runs on the calling thread.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 30000;

    public void send(String url, String body, TransmissionCallback callback, RequestBuilder request, boolean gzip) {
        HttpURLConnection connection = null;
        try {
            // Tags this thread before the connection opens, so the socket traffic that follows is
            // counted under the SDK's tag.
            Util.setGlobalThreadStatsTag();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            // Content-Type is set before the custom headers, so a Content-Type entry among the
            // headers replaces it. The gzip encoding is set after them and so wins over any header
            // with that name.
            if (request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Closing the stream through try-with-resources finishes the gzip trailer and flushes
            // the body. This has to happen before getResponseCode, or the request would be
            // incomplete.
            try (OutputStream out = gzip ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream()) {
                out.write(bytes);
            }
            // Examples: 204 calls onSuccess, 404 is a ClientError with willRetry false, and 503 is
            // a ServerError with willRetry true.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                callback.onSuccess();
            } else if (code >= 400 && code < 500) {
                // A 4xx status says the request itself was refused, so willRetry is false.
                callback.onFailure(FailureReason.ClientError, "HTTP " + code, false);
            } else {
                // Every code outside 2xx and 4xx lands here and is reported with willRetry true.
                callback.onFailure(FailureReason.ServerError, "HTTP " + code, true);
            }
        } catch (IOException e) {
            // Timeouts, refused connections and broken streams are all IOExceptions. They are
            // reported with the exception's message, which may be null.
            callback.onFailure(FailureReason.NetworkError, e.getMessage(), true);
        } finally {
            if (connection != null) {
                // Runs on every path, including after the callback has thrown, so the connection
                // is never left open.
                connection.disconnect();
            }
        }
    }
}
