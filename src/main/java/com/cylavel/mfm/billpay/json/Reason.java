/*
 * A value paired with its human-readable description.
 */
package com.cylavel.mfm.billpay.json;

public class Reason {
    public String value;
    public String description;
}
