/*
 * Converts an OkHttp response and its cookies into a plain result carrying status, headers,
 * content type, body text and URL. The constructor copies each response header first, then appends
 * one Set-Cookie header per cookie, so cookies always follow the response's own headers.
 */
package com.cylavel.mfm.security.http;

import java.util.ArrayList;
import java.util.List;

import com.cylavel.common.lang.Logger2;

import okhttp3.Cookie;
import okhttp3.Response;

@SuppressWarnings("unused")
public  class Result2 extends  Resource2 {
  /**
   * Response status code.
   */
  public int code;
  /**
   * Response message.
   */
  public String message;
  public String contentType;
  /**
   * Response headers.
   */
  public List<Header> headers;
  /**
   * Response body.
   */
  public String body = "";
  /**
   * URL.
   */
  public String url;

  private static final Logger2 log = Logger2.LogFactory.create();

  public Result2() {
  }

  public Result2(Response response, List<Cookie> cookies) {
    this.headers = new ArrayList<>();
    for (String name : response.headers().names()) {
      // headers().get returns the last value for a name, so a header repeated in the response
      // becomes one entry holding only its last value.
      this.headers.add(new Header(name, response.headers().get(name)));
    }
    this.url = response.request().url().toString();

    for (Cookie cookie : cookies) {
      this.headers.add(new Header("Set-Cookie", cookie.toString()));
    }

    // contentType stays null when the body declares no media type.
    if (response.body().contentType() != null) {
      this.contentType = response.body().contentType().toString();
    }

    // Reading the body consumes it; on failure the error is logged and body keeps its empty-string
    // default while code and message are still filled in.
    try {
      this.body = response.body().string();
    } catch (Exception ex) {
      log.e(ex);
    }

    this.code = response.code();
    this.message = response.message();
  }
}
