/*
 * Ad placement. Lookup matches a name ignoring case and falls back to ALL for unknown or null
 * names.
 */
package com.cylavel.mfm.targeted_ads;

public enum Alignment
{
    TOP,
    BOTTOM,
    ALL;

    public static Alignment getByCaseInsensitiveNameOrAll(String name)
    {
        for (Alignment a : Alignment.values())
        {
            if (a.name().equalsIgnoreCase(name))
            {
                return a;
            }
        }
        return Alignment.ALL;
    }
}
