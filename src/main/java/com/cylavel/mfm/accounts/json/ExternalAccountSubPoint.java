/*
 * External account entry that wraps a payee, with an id, a type, and hidden and eligibility flags.
 */
package com.cylavel.mfm.accounts.json;

public class ExternalAccountSubPoint
{
    public String id;
    public ExternalAccountPayee payee;
    public boolean isHidden;
    public Type type;
    public boolean isEligible;
}
