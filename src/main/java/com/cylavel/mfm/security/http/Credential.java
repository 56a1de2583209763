/*
 * Mutable pair of key and secret strings; both stay null after the no-argument constructor.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Credential {
  public String key;
  public String secret;

  public Credential() {
  }

  public Credential(String key, String secret) {
    this.key = key;
    this.secret = secret;
  }
}
