/*
 * Resource2 subclass adding an enabled flag, which defaults to false.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Flag extends Resource2 {
  public boolean enabled;
}
