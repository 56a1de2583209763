/*
 * Color modes for a captured check image: black and white, grayscale or color.
 */
package com.cylavel.mfm.rdc.json;

public enum ColorType
{
    B_W, GRAYSCALE, COLOR
}
