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

  /**
   * Copies response headers and adds one Set-Cookie header per cookie. It reads the body once,
   * since the body can be consumed only once.
   */
  public Result2(Response response, List<Cookie> cookies) {
    this.headers = new ArrayList<>();
    for (String name : response.f().b()) {
      // Only one value is kept for each distinct header name; repeated headers collapse into one
      // entry.
      this.headers.add(new Header(name, response.f().a(name)));
    }
    this.url = response.a().a().toString();

    for (Cookie cookie : cookies) {
      this.headers.add(new Header("Set-Cookie", cookie.toString()));
    }

    if (response.g().contentType() != null) {
      this.contentType = response.g().contentType().toString();
    }

    // If reading fails, the error is logged and body stays "", so code and message are still
    // filled in.
    try {
      this.body = response.g().string();
    } catch (Exception ex) {
      log.e(ex);
    }

    this.code = response.d();
    this.message = response.c();
  }
}
