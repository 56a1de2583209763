/*
 * The two contact methods a claim contact can choose from.
 */
package com.cylavel.mfm.claims_center.json;

public enum ContactMethodType{
	EMAIL,PHONE
}
