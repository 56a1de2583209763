/*
 * Plain data holder for a person's first and last name.
 */
package com.cylavel.mfm.personal_profile.json;

public class UserName {

    public String firstName;

    public String lastName;

}
