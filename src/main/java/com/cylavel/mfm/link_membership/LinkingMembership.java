package com.cylavel.mfm.link_membership;

/**
 * Values for one link request; maskedNumber is filled only after a successful link.
 */
public class LinkingMembership {
	String memberNumber; // member number
	String maskedNumber; // maskedNumber
	String nickname; // member nickname
}
