/*
 * Links a second membership by member number and nickname, and checks the status message and that
 * the server now lists two memberships for "demo".
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.link_membership.LinkMembershipActivity;
import com.cylavel.mfm.link_membership.LinkMembershipStatusActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LinkMembershipTest {
    @Test
    public void secondMembershipIsLinked() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Link Membership");
        app.waitFor(LinkMembershipActivity.class);
        app.type(R.id.memberNumberField, "7654321");
        app.type(R.id.memberNicknameField, "Joint");
        app.click(R.id.addMembershipButton);
        app.waitFor(LinkMembershipStatusActivity.class);
        // The message shows only the last three digits of the member number, so "7654321" appears
        // as "***321".
        app.waitForText("Membership ***321 was linked as Joint.");
        assertEquals(2, StandInServer.bank().user("demo").members.size());
    }
}
