/*
 * Payee for member-to-member transfers; the name-only constructor sets just displayName, and
 * isEligible may be null.
 */
package com.cylavel.mfm.accounts.json;

public class MemberToMemberPayee
{
    public String id;
    public String type;
    public Payee payee;
    public String displayName;
    public Boolean isEligible;

    public MemberToMemberPayee()
    {
    }

    public MemberToMemberPayee(String name)
    {
        displayName = name;
    }
}
