/*
 * Destination share kinds, with NONE alongside checking and savings.
 */
package com.cylavel.mfm.accounts.json;

public enum DestinationShareType
{
    NONE,
    CHECKING,
    SAVINGS
}
