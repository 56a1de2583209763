/*
 * Which side of the check an image shows.
 */
package com.cylavel.mfm.rdc.json;

public enum RdcImageType
{
    FRONT, BACK
}
