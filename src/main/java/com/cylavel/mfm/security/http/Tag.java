/*
 * Resource2 subclass that adds a label string beside the inherited value.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Tag extends Resource2 {
  public String label;
}
