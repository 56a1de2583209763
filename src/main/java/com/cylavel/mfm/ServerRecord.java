/*
 * Plain data holder with nullable id, label and value fields.
 */
package com.cylavel.mfm;

public class ServerRecord {
    public Long id;
    public String label;
    public String value;

}
