/*
 * Parses one URI string twice, with java.net.URI for the read-only getters and with
 * android.net.Uri for building a view Intent. The query string is decoded once, in the
 * constructor, into an unmodifiable map whose keys are lower-cased. That map is then shared by the
 * public field and getParam.
 */
package com.cylavel.common.lang;

import android.content.Intent;
import android.net.Uri;

import com.cylavel.common.android.AndroidUtils;
import org.apache.commons.lang3.StringUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections4.map.HashedMap;

/**
 * Parses a URI string as both java.net.URI and android.net.Uri and exposes its query parameters.
 */
public class ParsedUri {
  @Nonnull
  private final URI uri;
  @Nonnull
  private final Uri androidUri;

  /**
   * Query params
   */
  @Nonnull
  public final Map<String, String> queryParams;

  /**
   * URI.create throws IllegalArgumentException on a string that java.net.URI cannot parse, so
   * construction fails before any query parsing.
   */
  public ParsedUri(String own) {
    uri = URI.create(own);
    androidUri = Uri.parse(own);

    // build(true) treats the components as already encoded, so keys and values stay raw here and
    // are decoded one by one below.
    org.springframework.util.MultiValueMap<String, String> queryParams =
      org.springframework.web.util.UriComponentsBuilder.fromUriString(own).build(true).getQueryParams();
    Map<String, String> decoded = new HashedMap<>(queryParams.size());

    for (Map.Entry<String, List<String>> e : queryParams.entrySet()) {
      // A raw key given more than once, such as "?a=1&a=2", makes this throw
      // IllegalArgumentException.
      com.google.common.base.Preconditions.checkArgument(e.getValue().size() == 1);
      // Keys are lower-cased after decoding, so lookups through getParam ignore case.
      String key = StringUtils.lowerCase(LangUtils.urlDecodeUtf8(e.getKey()));
      // Distinct raw keys that lower-case alike, such as "A=1&a=2", land on the same key "a", and
      // the later put replaces the earlier one.
      decoded.put(key, LangUtils.urlDecodeUtf8(e.getValue().get(0)));
    }
    this.queryParams = Collections.unmodifiableMap(decoded);
  }

  public Intent toIntent() {
    return AndroidUtils.createViewIntent(androidUri);
  }

  /**
   * Case-insensitive search
   */
  @Nullable
  public String getParam(String key) {
    // Stored keys are already lower case, so a linear scan with equalsIgnoreCase lets "Foo" find
    // the entry stored as "foo".
    for (Map.Entry<String, String> e : queryParams.entrySet()) {
      if (e.getKey().equalsIgnoreCase(key)) {
        return e.getValue();
      }
    }
    return null;
  }

  public String getScheme() {
    return uri.getScheme();
  }

  /**
   * Unlike the other getters, this returns the part still percent-encoded.
   */
  public String getRawSchemeSpecificPart() {
    return uri.getRawSchemeSpecificPart();
  }

  public boolean isAbsolute() {
    return uri.isAbsolute();
  }

  public String getHost() {
    return uri.getHost();
  }

  public String getPath() {
    return uri.getPath();
  }

  public String getQuery() {
    return uri.getQuery();
  }

  @Override
  public String toString() {
    return uri.toString();
  }
}
