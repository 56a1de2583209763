/*
 * Screen orientation for ads. Lookup matches a name ignoring case and falls back to ALL for
 * unknown or null names.
 */
package com.cylavel.mfm.targeted_ads;

public enum Orientation
{
    LANDSCAPE,
    PORTRAIT,
    ALL;

    public static Orientation getByCaseInsensitiveNameOrAll(String name)
    {
        for (Orientation o : Orientation.values())
        {
            if (o.name().equalsIgnoreCase(name))
            {
                return o;
            }
        }
        return Orientation.ALL;
    }
}
