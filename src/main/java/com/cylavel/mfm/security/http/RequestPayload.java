/*
 * Turns a stored request description into an OkHttp Request. ${...} variables are filled through
 * an Interpolator whose escaping depends on where the value lands: URL-encoded in the URL, escaped
 * for the content type in the body, and unchanged in headers. Header values may also contain
 * Base64 placeholders; their decoded text is interpolated and re-encoded. Variable values come
 * from the Interpolator passed in, not from the variables field, and toRequest does not read the
 * options.
 */
package com.cylavel.mfm.security.http;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Function2;
import com.cylavel.common.lang.http.MediaTypes;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrLookup;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Fields are public and mutable, and toRequest itself writes back into header values.
 */
public class RequestPayload
{
  public String baseUrl;

  public String contentType;

  public String method;

  public String body;

  public List<Header> headers;

  public Options options;

  public List<String> placeholders;

  public Map<String, String> variables;

  /**
   * Builds the request in a fixed order: URL, body, then headers. Every header is interpolated
   * with no escaping, and headers and placeholders must be non-null.
   */
  public Request toRequest(Interpolator interpolator) {
    // MediaType.parse also returns null for a malformed string, so such a body goes out without a
    // declared type.
    final MediaType contentType = this.contentType == null
        ? null
        : MediaType.parse(this.contentType);
    // Variable values inside the URL are URL-encoded, so a value "a b" lands as an encoded form,
    // not as a raw space.
    final var urlBuilder = new Request.Builder().url(interpolator.substitute(baseUrl, LangUtils::urlEncode));

    final var method = this.method;
    var body = this.body;
    RequestBody requestBody = null;
    if (body == null) {
      // A null body still yields an empty body for methods this check selects, since the builder
      // rejects a missing body for those methods.
      if (okhttp3.internal.http.HttpMethod.requiresRequestBody(method)) {
        requestBody = RequestBody.create(contentType, "");
      }
    } else {
      // Body values are escaped to match the content type: JSON escaping for JSON, URL encoding
      // when a form Content-Type header is present, XML escaping otherwise.
      var escaper = (Function2<String, String>) s -> escape(contentType, s);
      requestBody = RequestBody.create(contentType, interpolator.substitute(body, escaper));
    }
    // OkHttp's builder throws for a null method, and for a non-null body with a method that
    // permits none, such as GET.
    final var requestBuilder = urlBuilder.method(method, requestBody);

    for (final var header : headers) {
      // A placeholder is a Base64 text. Its decoded form is interpolated and re-encoded before the
      // header value is used. This changes the stored header value in place, so a second call sees
      // the already-replaced text.
      for (final var ph : placeholders) {
        // Only placeholders present in the current value are touched, and replace swaps every
        // occurrence of that exact text.
        if (header.value.contains(ph)) {
          header.value = header.value.replace(ph, substituteBase64(ph, interpolator));
        }
      }
      // Header values get only the fallback resolver followed by this unchanged step. header()
      // replaces an earlier header of the same name rather than adding a second one.
      requestBuilder.header(header.name, interpolator.substitute(header.value, x -> passThrough(x)));
    }
    return requestBuilder.build();
  }

  /**
   * Form encoding is decided from the headers list, not from the contentType field.
   */
  private String escape(MediaType contentType, String s) {
    // For example, with the JSON type a"b becomes a\"b; with another type and no form header, a&b
    // becomes a&amp;b.
    return MediaTypes.JSON.equals(contentType)
        ? StringEscapeUtils.escapeJson(s)
        : isFormEncoded(headers) ? LangUtils.urlEncode(s) : StringEscapeUtils.escapeXml10(s);
  }

  /**
   * Decodes as UTF-8, substitutes variables without escaping, then re-encodes as UTF-8 Base64.
   */
  private static String substituteBase64(String encBase64, Interpolator interpolator) {
    Function2<String, String> identity = RequestPayload::identity;
    return Base64.encodeBase64String(interpolator
        .substitute(StringUtils.newStringUtf8(Base64.decodeBase64(encBase64)), identity)
        .getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Only the first Content-Type header counts, and it must match exactly, so a value with a
   * charset suffix is not treated as form-encoded.
   */
  private static boolean isFormEncoded(List<Header> headers) {
    for (var h : headers) {
      if ("Content-Type".equalsIgnoreCase(h.name)) {
        return "application/x-www-form-urlencoded".equalsIgnoreCase(h.value);
      }
    }
    return false;
  }


  public static class Options
  {
    public String proxy;

    public boolean followRedirects;

    /**
     * Both host sets start empty rather than null.
     */
    public Set<String> allowedHosts = new HashSet<>();

    public Set<String> blockedHosts = new HashSet<>();

    public int timeout;

    public String cacheKey;
  }


  private static String identity(String x) {
    return x;
  }

  private static String passThrough(String value) {
    return value;
  }


  /**
   * Holds one shared substitutor whose resolver is swapped on each call, so an instance must not
   * be used from several threads at once.
   */
  public static final class Interpolator {
    private static final String PREFIX = "${";
    private static final String SUFFIX = "}";
    /**
     * The substitutor starts without a resolver and gets one inside each substitute call.
     */
    private final StrSubstitutor substitutor = new StrSubstitutor(null, PREFIX, SUFFIX);

    private final Map<String, String> variables;
    /**
     * Runs on every value that is found, before any per-call function, so it must be non-null once
     * a key matches.
     */
    private Function2<String, String> fallbackResolver;
    public Interpolator( Map<String, String> variables, Function2<String, String> substitute) {
      this.fallbackResolver = substitute;
      this.variables = variables;
    }

    public String substitute(
        String template,
        Function2<String, String> substitute) {
      substitutor.setVariableResolver(resolverFor(substitute));
      // With variables {"${id}": "a b"}, a fallback that returns its input and a URL encoder,
      // "/u/${id}" becomes "/u/" plus the encoded "a b", while an unknown "${x}" stays as written.
      String result = substitutor.replace(template);
      // Resets to the fallback-only resolver so that later use does not keep the per-call escaper.
      substitutor.setVariableResolver(resolverFor(null));
      return result;
    }

    /**
     * A new lookup object is made on each call. It reads the map held by reference, so later
     * changes to that map are seen.
     */
    private StrLookup<Object> resolverFor(@Nullable Function2<String, String> substitute) {
      return new StrLookup<Object>() {
        @Override
        public String lookup(String key) {
          // Variable keys are stored with their delimiters, so "name" is looked up as "${name}". A
          // missing key returns null, which leaves the placeholder unchanged.
          String value = variables.get(PREFIX + key + SUFFIX);
          if (value == null) {
            return null;
          }

          final Function2<String, String> resolver;
          // With a per-call function, the fallback runs first and that function second. Without
          // one, only the fallback applies.
          if (substitute == null) {
            resolver = fallbackResolver;
          } else {
            value = fallbackResolver.apply(value);
            resolver = substitute;
          }
          return resolver.apply(value);
        }
      };
    }
  }
}
