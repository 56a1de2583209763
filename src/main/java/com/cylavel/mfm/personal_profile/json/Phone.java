/*
 * Plain data holder for one phone entry; number and extension are kept as text.
 */
package com.cylavel.mfm.personal_profile.json;

/**
 * Phone entry within a personal profile; type is "Mobile", "Home" or "Work".
 */
public class Phone {

    public String type;

    public String number;

    public String extension;
}
