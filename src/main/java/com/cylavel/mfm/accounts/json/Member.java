/*
 * A member on an account, with a number, a display name and a primary flag.
 */
package com.cylavel.mfm.accounts.json;

public class Member
{
    public String number;
    public String displayName;
    public boolean isPrimary;
}
