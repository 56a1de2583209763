/*
 * Integer status constants. STATUS_12 and STATUS_12_ALIAS hold the same value, 12, so code cannot
 * tell them apart.
 */
package com.cylavel.mfm;

public interface StatusCodes
{
    int STATUS_0 = 0;
    int STATUS_1 = 1;
    int STATUS_2 = 2;
    int STATUS_3 = 3;

    int STATUS_6 = 6;
    int STATUS_8 = 8;
    int STATUS_9 = 9;
    int STATUS_10 = 10;
    int STATUS_12 = 12;
    int STATUS_12_ALIAS = 12;
}
