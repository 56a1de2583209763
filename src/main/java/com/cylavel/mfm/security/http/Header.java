/*
 * Name and value pair for one HTTP header; the no-argument constructor is package-private, so
 * outside callers use the two-argument form.
 */
package com.cylavel.mfm.security.http;

/**
 * HTTP header.
 */
@SuppressWarnings("unused")
public class Header {
  /**
   * Header name.
   */
  public String name;
  /**
   * Header value.
   */
  public String value;

  Header() { }

  public Header(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
