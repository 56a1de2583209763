/*
 * Lookup lists sent with settings: code-name pairs for contact reasons, purposes, states and
 * countries, plus known authorized contacts and a preferred contact.
 */
package com.cylavel.mfm.card_controls.json;

import com.cylavel.mfm.CodeNamePair;

import java.util.List;

public class Dictionaries
{
    public List<CodeNamePair<String>> contactReasons;
    public List<CodeNamePair<String>> purposes;
    public List<CodeNamePair<String>> states;
    public List<CodeNamePair<String>> countries;
    public List<AuthorizedContact> authorizedContacts;
    public PreferredContact preferredContact;
}
