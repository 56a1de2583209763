/*
 * One travel destination given by country and state strings.
 */
package com.cylavel.mfm.card_controls.json;

public class Destination
{
    public String country;
    public String state;
}
