/*
 * Holds a byte array; the constructor stores the given reference without copying it.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class RawBody {
  public byte[] bytes;

  public RawBody(byte[] bytes) {
    this.bytes = bytes;
  }

  public RawBody() {
  }
}
