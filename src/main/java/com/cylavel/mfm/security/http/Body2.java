/*
 * Resource2 subclass that adds one content string beside the inherited value.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Body2 extends Resource2 {
  public String content;
}
