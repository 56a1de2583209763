/*
 * Resource2 subclass adding name, value2, type, format and charset strings.
 */
package com.cylavel.mfm.security.http;

@SuppressWarnings("unused")
public class Attachment extends Resource2
{
  public String name;
  public String value2;
  public String type;
  public String format;
  public String charset;
}
