/*
 * Plain holder for a person's name, city, phone and email, extended by ClaimContact and
 * ClaimUserInfo.
 */
package com.cylavel.mfm.claims_center.json;

public class BaseContactData{
	public String firstName;
	public String lastName;
	public String city;
	public String phone;
	public String email;
}
