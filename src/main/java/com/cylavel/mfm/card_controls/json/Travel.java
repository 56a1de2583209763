/*
 * Describes one travel notice: UTC begin and end dates, destinations, card ids, purpose, contacts
 * and verification values. The copy constructor gives the copy its own lists and contact objects,
 * so edits to one travel's lists or contacts do not reach the other.
 */
package com.cylavel.mfm.card_controls.json;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

public class Travel
{
    public LocalDate beginDateUtc;
    public LocalDate endDateUtc;
    public String travelId;
    public Boolean editable;
    /**
     * Both lists and preferredContact start non-null on a new Travel, while authorizedContact
     * starts null.
     */
    public List<Destination> destinations = new ArrayList<>();

    public List<String> cardIds = new ArrayList<>();
    public String purpose;

    public PreferredContact preferredContact = new PreferredContact();
    public AuthorizedContact authorizedContact;
    public String ssn;
    public String cvv2;

    public Travel()
    {
    }

    /**
     * other.destinations and other.cardIds must be non-null or the ArrayList constructor throws;
     * the lists are new but the Destination objects inside are shared.
     */
    public Travel(@Nonnull Travel other)
    {
        beginDateUtc = other.beginDateUtc;
        endDateUtc = other.endDateUtc;
        travelId = other.travelId;
        editable = other.editable;
        destinations = new ArrayList<>(other.destinations);
        cardIds = new ArrayList<>(other.cardIds);
        purpose = other.purpose;
        // The field initializer has already run, so a null preferredContact in other leaves this
        // copy with an empty PreferredContact rather than null.
        if (other.preferredContact != null)
        {
            preferredContact = new PreferredContact(other.preferredContact);
        }
        // A null authorizedContact in other stays null in the copy.
        if (other.authorizedContact != null)
        {
            authorizedContact = new AuthorizedContact(other.authorizedContact);
        }
        ssn = other.ssn;
        cvv2 = other.cvv2;
    }
}
