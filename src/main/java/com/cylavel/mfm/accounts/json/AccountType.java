/*
 * Account categories; getCode returns each constant's name, except UNKNOWN, which maps to an empty
 * string.
 */
package com.cylavel.mfm.accounts.json;

public enum AccountType
{
    UNKNOWN,
    CHECKING,
    SAVINGS,
    MONEYMRKT,
    CREDITLINE,
    INVESTMENT;

    public String getCode()
    {
        switch (this) {
            case CHECKING:
                return "CHECKING";
            case SAVINGS:
                return "SAVINGS";
            case MONEYMRKT:
                return "MONEYMRKT";
            case CREDITLINE:
                return "CREDITLINE";
            case INVESTMENT:
                return INVESTMENT.name();
            // Only UNKNOWN reaches this branch.
            default:
                return "";
        }
    }
}
