/*
 * Wraps one token string, which stays null after the no-argument constructor.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Token {
  public String token;

  public Token() {
  }

  public Token(String token) {
    this.token = token;
  }
}
