/*
 * Holds one name and flag pair in public fields; the package-private no-argument constructor
 * leaves name null and value false.
 */
package com.cylavel.mfm.rdc.json;

/**
 * Named flag attached to a deposited image, for example "scaled".
 */
public class Attribute
{
    public String name;
    public boolean value;

    Attribute() {}

    public Attribute(String name, boolean value)
    {
        this.name = name;
        this.value = value;
    }
}
