/*
 * Carries an authorized contact's name, phone, relation and contact reason, with a copy
 * constructor and a Guava Equivalence. The Equivalence matches contacts by first and last name
 * only, so two entries that differ just in phone or reason count as the same contact.
 */
package com.cylavel.mfm.card_controls.json;

import com.google.common.base.Equivalence;

import java.util.Objects;

import javax.annotation.Nonnull;

public class AuthorizedContact
{
    /**
     * Guava calls doHash and doEquivalent only with non-null arguments, so the casts below never
     * receive null.
     */
    public static final Equivalence<AuthorizedContact> EQUIVALENCE = new Equivalence()
    {
        @Override
        protected int doHash(Object obj)
        {
            return hash((AuthorizedContact) obj);
        }

        @Override
        protected boolean doEquivalent(Object objA, Object objB)
        {
            return equivalent((AuthorizedContact) objA, (AuthorizedContact) objB);
        }

        protected boolean equivalent(AuthorizedContact a, AuthorizedContact b)
        {
            return Objects.equals(a.lastName, b.lastName) && Objects.equals(a.firstName, b.firstName);
        }

        protected int hash(AuthorizedContact c)
        {
            // The hash mixes the same two names that equivalent compares, so equivalent contacts
            // always hash alike; a null name gets a fixed value, and int arithmetic wraps on
            // overflow without error.
            int hash = (c.firstName == null ? 1214325001 : c.firstName.hashCode());
            hash = hash - 1951227585;
            hash = hash * 2116249331 + (c.lastName == null ? -1546281125 : c.lastName.hashCode());
            return hash;
        }
    };

    public String firstName;
    public String lastName;
    public String phone;
    public String relationToCardHolder;
    public String contactReason;
    public String contactReasonText;

    public AuthorizedContact()
    {
    }

    /**
     * Copies every field by reference; other must be non-null, since its fields are read without a
     * check.
     */
    public AuthorizedContact(@Nonnull AuthorizedContact other)
    {
        firstName = other.firstName;
        lastName = other.lastName;
        phone = other.phone;
        relationToCardHolder = other.relationToCardHolder;
        contactReason = other.contactReason;
        contactReasonText = other.contactReasonText;
    }
}
