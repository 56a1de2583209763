/*
 * Plain billing address: two street lines, city, state, country, phone and zip.
 */
package com.cylavel.mfm.card_controls.json;

public class BillingAddress
{
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String country;
    public String phone;
    public String zip;
}
