/*
 * Plain mutable holder for the scheme, host, path and query strings of an address, with no
 * validation.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Address2 {
  public String scheme;
  public String host;
  public String path;
  public String query;

  public Address2() {
  }

  public Address2(String scheme, String host, String path, String query) {
    this.scheme = scheme;
    this.host = host;
    this.path = path;
    this.query = query;
  }
}
