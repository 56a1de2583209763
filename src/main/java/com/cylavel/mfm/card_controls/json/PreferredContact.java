/*
 * Preferred contact details: email, phone and a note, with a copying constructor.
 */
package com.cylavel.mfm.card_controls.json;

public class PreferredContact
{
    public String email;
    public String phone;
    public String note;

    public PreferredContact()
    {
    }

    /**
     * A null other leaves all fields null instead of throwing.
     */
    public PreferredContact(PreferredContact other)
    {
        if (other != null)
        {
            phone = other.phone;
            email = other.email;
            note = other.note;
        }
    }
}
