/*
 * Sends an HTTP request over a connection made by a URL-opening mapper and turns the reply into an
 * HttpResponse. A single shared instance wraps UrlOpeners.DEFAULT, and apply passes the cast
 * request to execute, which opens the connection for the request URL and hands it to perform.
 * perform sets 75-second timeouts, the method, headers and optional body, reads either the success
 * stream or the error stream, records TLS details for HTTPS, and disconnects in a finally block.
 * Failure messages are built by decodeString from computed length, offset and rotation arguments,
 * and sneakyThrow lets checked exceptions leave methods that do not declare them.
 */
package app.tango.o;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import com.welrorel.protection.functional.Mapper;
import com.welrorel.protection.functional.Maybe;

public final class HttpFetcher implements Mapper {
    /**
     * TimeUnit.SECONDS.toMillis(75) gives 75000, which fits in an int; it is assigned in the
     * static block and applied to every connection by perform.
     */
    private static final int connectTimeoutMillis;
    /**
     * Built once at class load around UrlOpeners.DEFAULT; getDefaultInstance returns this same
     * object on every call.
     */
    private static final Mapper<HttpRequest, HttpResponse, IOException> defaultInstance;
    private static final int readTimeoutMillis;
    private static int seedBase = 0;
    private static int seedIndex = 1;
    static int stateA;
    static int stateB;
    private static int xorKey;
    /**
     * Turns the request URL into an unopened connection; execute calls it once per request before
     * perform configures the connection.
     */
    private final Mapper<URL, HttpURLConnection, IOException> urlOpener;

    static {
        stateB = 1;
        // xorKey is set here, at class load, before any decodeString call can read it.
        initXorKey();
        defaultInstance = new HttpFetcher(UrlOpeners.DEFAULT);
        readTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(75);
        connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(75);
        stateB = (stateA + 33) % 128;
    }

    /**
     * Holds the key that decodeString passes with every shifted character to the reflectively
     * resolved transform.
     */
    static void initXorKey() {
        xorKey = -781680373;
    }

    public static Mapper<HttpRequest, HttpResponse, IOException> getDefaultInstance() {
        stateB = (stateA + 83) % 128;
        Mapper<HttpRequest, HttpResponse, IOException> instance = defaultInstance;
        stateB = (stateA + 79) % 128;
        return instance;
    }

    /**
     * The constructor is private, so instances exist only through the static block.
     */
    private HttpFetcher(Mapper<URL, HttpURLConnection, IOException> mapper) {
        this.urlOpener = mapper;
    }

    /**
     * The argument is cast to HttpRequest, so passing any other type throws ClassCastException
     * before a connection is opened.
     */
    @Override
    public final Object apply(Object obj) {
        stateA = (stateB + 13) % 128;
        boolean odd = stateA % 2 != 0;
        HttpResponse response = execute((HttpRequest) obj);
        if (odd) {
            int i = 28 / 0;
        }
        return response;
    }

    /**
     * Opens the connection through urlOpener, and perform then configures it, sends the request
     * and reads the reply.
     */
    private HttpResponse execute(HttpRequest request) {
        stateA = (stateB + 55) % 128;
        HttpResponse response;
        if (stateA % 2 == 0) {
            response = perform(this.urlOpener.apply(request.url), request);
        } else {
            response = perform(this.urlOpener.apply(request.url), request);
            ((Object) null).hashCode();
        }
        return response;
    }

    /**
     * Wraps the platform connection with the Firebase Performance instrument call; the cast throws
     * ClassCastException for URLs whose connection is not HTTP.
     */
    private static HttpURLConnection openConnection(URL url) {
        try {
            stateA = (stateB + 43) % 128;
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            stateB = (stateA + 47) % 128;
            return httpURLConnection;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static HttpResponse perform(HttpURLConnection httpURLConnection, HttpRequest request) {
        try {
            // Timeouts are set before any call that connects, because they do not take effect once
            // the connection is open.
            httpURLConnection.setReadTimeout(readTimeoutMillis);
            httpURLConnection.setConnectTimeout(connectTimeoutMillis);
            try {
                // Uses the name of request.method as the HTTP verb; HttpURLConnection throws
                // ProtocolException for a verb it does not support.
                httpURLConnection.setRequestMethod(request.method.name());
                Iterator<Map.Entry<String, String>> it = request.headers.entrySet().iterator();
                while (true) {
                    // The loop ends once the iterator is exhausted. setRequestProperty replaces
                    // any earlier value for the same header name.
                    if ((it.hasNext() ? 'B' : '1') == '1') {
                        break;
                    }
                    Map.Entry<String, String> next = it.next();
                    httpURLConnection.setRequestProperty(next.getKey(), next.getValue());
                }
                Maybe<String> body = request.body;
                // With a body present, output is enabled and fixed-length streaming is given the
                // encoded byte count, not the char count, so a string with multi-byte characters
                // still gets the right Content-Length.
                if (body.isPresent()) {
                    stateB = (stateA + 63) % 128;
                    httpURLConnection.setDoOutput(true);
                    byte[] bytes = body.get().getBytes(Encodings.DEFAULT_CHARSET);
                    httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                    // try-with-resources closes the output stream after the write, even when the
                    // write throws.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
                        outputStream.write(bytes);
                    } catch (NullPointerException e) {
                        // Only an NPE whose text contains the decoded marker is reported as an I/O failure
                        String text = e.toString();
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        int length = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 11;
                        int offset = (ViewConfiguration.getTouchSlop() >> 8) + 153;
                        int rotation = TextUtils.getTrimmedLength("") + 9;
                        Object[] objArr = new Object[1];
                        decodeString(false, "", length, offset, rotation, objArr);
                        // Any NullPointerException whose text does not contain the computed string
                        // is rethrown unchanged.
                        if (!text.contains(((String) objArr[0]).intern())) {
                            throw e;
                        }
                        int length2 = -16777151 - Color.rgb(0, 0, 0);
                        int offset2 = 141 - Color.red(0);
                        int rotation2 = 55 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        Object[] objArr2 = new Object[1];
                        decodeString(false, "", length2, offset2, rotation2, objArr2);
                        // The matching case is rethrown as an IOException that keeps the
                        // NullPointerException as its cause.
                        throw new IOException(((String) objArr2[0]).intern(), e);
                    }
                }
                InputStream inputStream;
                try {
                    // getInputStream throws IOException for error statuses such as 404 or 500, so
                    // the catch below falls back to the error stream and the error body is still
                    // read.
                    inputStream = httpURLConnection.getInputStream();
                    stateA = (stateB + 29) % 128;
                } catch (IOException e2) {
                    inputStream = httpURLConnection.getErrorStream();
                    // A null error stream leaves nothing to read, so an IOException without a
                    // cause is thrown instead.
                    if (inputStream == null) {
                        int length = 54 - Color.red(0);
                        int offset = 143 - ExpandableListView.getPackedPositionType(0L);
                        int rotation = View.MeasureSpec.getSize(0) + 42;
                        Object[] objArr6 = new Object[1];
                        decodeString(true, "", length, offset, rotation, objArr6);
                        throw new IOException(((String) objArr6[0]).intern());
                    }
                } catch (SecurityException e3) {
                    // A SecurityException while connecting is rethrown as an IOException with the
                    // original as its cause.
                    int length = 54 - TextUtils.lastIndexOf("", '0');
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int offset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 142;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int rotation = 16 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    Object[] objArr7 = new Object[1];
                    decodeString(false, "", length, offset, rotation, objArr7);
                    throw new IOException(((String) objArr7[0]).intern(), e3);
                } catch (RuntimeException e4) {
                    // Only a RuntimeException wrapping an SSLException is turned into an
                    // IOException; every other RuntimeException propagates as it is.
                    if (!(e4.getCause() instanceof SSLException)) {
                        throw e4;
                    }
                    int length = View.resolveSizeAndState(0, 0, 0) + 27;
                    float maxVolume = AudioTrack.getMaxVolume();
                    int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 135;
                    int rotation = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 18;
                    Object[] objArr9 = new Object[1];
                    decodeString(false, "", length, offset, rotation, objArr9);
                    String message = ((String) objArr9[0]).intern();
                    Throwable cause = e4.getCause();
                    throw new IOException(message, cause);
                }
                HttpResponse response;
                try {
                    // The success flag covers 200 through 299, so 204 gives true and 304 or 404
                    // give false.
                    int responseCode = httpURLConnection.getResponseCode();
                    Maybe tlsInfo;
                    // TLS details are recorded only for HTTPS connections; the cipher suite may be
                    // null, hence ofNullable, while plain HTTP gets an empty Maybe.
                    if (!(httpURLConnection instanceof HttpsURLConnection)) {
                        tlsInfo = Maybe.empty();
                    } else {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
                        Maybe cipherSuite = Maybe.ofNullable(httpsURLConnection.getCipherSuite());
                        tlsInfo = Maybe.of(new TlsInfo(cipherSuite, httpsURLConnection.getServerCertificates()));
                    }
                    response = HttpResponse.create(responseCode, responseCode >= 200 && responseCode < 300,
                            httpURLConnection.getHeaderFields(), tlsInfo, Streams.readFully(inputStream));
                } finally {
                    // Closes the input stream in finally, even if reading the body or the headers
                    // throws.
                    inputStream.close();
                }
                return response;
            } finally {
                // Disconnects on every path out of perform, including thrown exceptions.
                httpURLConnection.disconnect();
            }
        } catch (Throwable undeclared) {
            // Every throwable, IOException included, is rethrown unchanged without appearing in
            // the signature.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string: each char is shifted by offset and passed through a reflectively
    // resolved transform, then the result is optionally rotated and reversed.
    private static void decodeString(boolean reverse, String encoded, int length, int offset, int rotation, Object[] out) {
        try {
            // Writes its result into out[0], not a return value, so callers read and cast the
            // first slot after the call.
            seedIndex = (seedBase + 55) % 128;
            char[] source = encoded != null ? encoded.toCharArray() : null;
            DecodeState state = new DecodeState();
            char[] result = new char[length];
            state.index = 0;
            // The while loop never increments state.index itself; it depends on the second
            // reflective call in its body to move the position.
            while (state.index < length) {
                state.current = source[state.index];
                result[state.index] = (char) (offset + state.current);
                int index = state.index;
                char c = result[index];
                int key = xorKey;
                char decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) c;
                    // The transform method is looked up once under this numeric key in
                    // ReflectionCache.cache, and later characters and calls reuse the cached
                    // Method.
                    Object method = ReflectionCache.cache.get(1739674367);
                    if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass(Color.green(0) + 19,
                                1255 - View.combineMeasuredStates(0, 0), (char) (android.os.Process.myTid() >> 22)))
                                .getMethod("", int.class, int.class);
                        ReflectionCache.cache.put(1739674367, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflective invoke wraps failures in InvocationTargetException, so the
                    // underlying cause is rethrown when there is one.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The transform's char replaces the shifted char at the same index.
                result[index] = decoded;
                // advances the decoder position
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // This method receives the same DecodeState as both arguments and is cached
                    // under its own key, separate from the transform.
                    Object method = ReflectionCache.cache.get(865700242);
                    if (method == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ReflectionCache.resolveClass(39
                                - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 388,
                                (char) (TextUtils.indexOf("", '0', 0) + 42354)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.cache.put(865700242, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Rotates the buffer left by rotation places. For example, length 5 and rotation 2
            // turn abcde into cdeab: copy[0..1] goes to result[3..4] and copy[2..4] goes to
            // result[0..2]. rotation must not exceed length.
            if (rotation > 0) {
                seedIndex = (seedBase + 33) % 128;
                state.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation);
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation);
            }
            // Reverses after any rotation, so cdeab becomes baedc; index is reset to 0 and
            // advanced again by the cached reflective call.
            if (reverse) {
                char[] reversed = new char[length];
                state.index = 0;
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1];
                    // advances the decoder position
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // Reuses the cached method for the same key as the main loop; the lookup
                        // arguments here are computed from different platform calls.
                        Object method = ReflectionCache.cache.get(865700242);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            method = ((Class) ReflectionCache.resolveClass((degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1) + 38,
                                    (android.os.Process.myTid() >> 22) + 388,
                                    (char) (42353 - Drawable.resolveOpacity(0, 0))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.cache.put(865700242, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                result = reversed;
            }
            // Builds the final string from whichever buffer remains after rotation and reversal.
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Package-private entry point that delegates to openConnection, which adds the Firebase
     * Performance wrapping.
     */
    static HttpURLConnection openUrl(URL url) {
        stateB = (stateA + 51) % 128;
        HttpURLConnection connection = openConnection(url);
        stateB = (stateA + 111) % 128;
        return connection;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
