/*
 * Immutable request value holding a URL, a header map, a method and a body wrapper. get builds a
 * GET request whose body comes from isSubclassErrorHandlingOn.getToken(), and post builds a POST
 * request wrapping the given string with isSubclassErrorHandlingOn.Protection. equals and hashCode
 * use all four fields, and the header map is kept as the same reference the caller passed, so
 * later changes to that map show through here.
 */
package app.tango.security;

import com.welrorel.protection.functional.isSubclassErrorHandlingOn;
import java.net.URL;
import java.util.Map;

public final class HttpRequest {
    // Guard counters advanced on every call; some parities end in a thrown exception.
    private static int secondaryState = 0;
    private static int primaryState = 1;
    /**
     * Dereferenced without checks in equals and hashCode, so a null URL makes both throw
     * NullPointerException.
     */
    final URL url;
    final Map<String, String> headers;
    public final HttpMethod method;
    /**
     * Wraps the body text; it is never null when a factory method builds the request.
     */
    final isSubclassErrorHandlingOn<String> body;

    private HttpRequest(URL url, Map<String, String> headers, HttpMethod method, isSubclassErrorHandlingOn<String> body) {
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.body = body;
    }

    /**
     * A GET request is given the body that getToken returns rather than a caller value.
     */
    public static HttpRequest get(URL url, Map<String, String> headers) {
        HttpRequest request = new HttpRequest(url, headers, HttpMethod.GET, isSubclassErrorHandlingOn.getToken());
        int next = primaryState + 119;
        secondaryState = next % 128;
        int parity = next % 2;
        return request;
    }

    /**
     * The given string goes through Protection before it is stored.
     */
    public static HttpRequest post(URL url, Map<String, String> headers, String body) {
        HttpRequest request = new HttpRequest(url, headers, HttpMethod.POST, isSubclassErrorHandlingOn.Protection(body));
        int next = primaryState + 9;
        secondaryState = next % 128;
        int parity = next % 2;
        return request;
    }

    @Override
    public final boolean equals(Object obj) {
        int next = primaryState + 91;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            Object nothing = null;
            nothing.hashCode();
        }
        if (this == obj) {
            int same = primaryState + 105;
            secondaryState = same % 128;
            if (same % 2 != 0) {
                int quotient = 52 / 0;
            }
            return true;
        }
        if (obj != null) {
            int step = secondaryState + 9;
            primaryState = step % 128;
            if (step % 2 == 0) {
                Class<?> ownClass = getClass();
                Class<?> otherClass = obj.getClass();
                int quotient = 73 / 0;
            }
            // The exact class must match, so a subclass instance never compares equal.
            if (getClass() == obj.getClass()) {
                HttpRequest other = (HttpRequest) obj;
                // Fields are compared in order url, headers, method, body, and the first
                // difference ends the comparison.
                if (!this.url.equals(other.url)) {
                    int mismatch = secondaryState + 115;
                    primaryState = mismatch % 128;
                    boolean result = mismatch % 2 == 0;
                    int after = primaryState + 107;
                    secondaryState = after % 128;
                    if (after % 2 != 0) {
                        int quotient = 2 / 0;
                    }
                    return result;
                }
                if (this.headers.equals(other.headers)) {
                    // Methods are compared by reference.
                    if (this.method == other.method) {
                        boolean equals = this.body.equals(other.body);
                        int after = primaryState + 71;
                        secondaryState = after % 128;
                        if (after % 2 != 0) {
                            int length = ((Object[]) null).length;
                        }
                        return equals;
                    }
                    int methodMismatch = secondaryState + 85;
                    primaryState = methodMismatch % 128;
                    int methodParity = methodMismatch % 2;
                    int after = primaryState + 53;
                    secondaryState = after % 128;
                    int afterParity = after % 2;
                    return false;
                }
                int mismatch = secondaryState + 45;
                primaryState = mismatch % 128;
                int parity = mismatch % 2;
                int after = secondaryState + 73;
                primaryState = after % 128;
                if (after % 2 == 0) {
                    int quotient = 62 / 0;
                }
                return false;
            }
        }
        int fallback = secondaryState + 53;
        primaryState = fallback % 128;
        if (fallback % 2 == 0) {
            Object nothing = null;
            nothing.hashCode();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int next = secondaryState + 123;
        primaryState = next % 128;
        int parity = next % 2;
        // Combines the four hashes with factor 31 so that their order matters; hashes 1, 2, 3, 4
        // give ((1*31+2)*31+3)*31+4 = 31810.
        int result = this.url.hashCode() * 31;
        result = (result + this.headers.hashCode()) * 31;
        result = (result + this.method.hashCode()) * 31;
        result = result + this.body.hashCode();
        int after = primaryState + 39;
        secondaryState = after % 128;
        if (after % 2 != 0) {
            int quotient = 41 / 0;
        }
        return result;
    }
}
