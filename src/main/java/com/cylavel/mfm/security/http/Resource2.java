/*
 * Base type holding one string value, which subclasses extend with more fields.
 */
package com.cylavel.mfm.security.http;

/**
 * Base.
 */
@SuppressWarnings("unused")
public class Resource2 {
  public String value;

  public Resource2() {
  }

  public Resource2(String value) {
    this.value = value;
  }
}
