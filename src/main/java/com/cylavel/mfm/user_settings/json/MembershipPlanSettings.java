/*
 * Holds only the name of the member's membership plan.
 */
package com.cylavel.mfm.user_settings.json;

public class MembershipPlanSettings {
    public String membershipPlanName;
}
