/*
 * Tries to link a membership with a member number the server does not accept for "demo". The
 * status screen must report failure, and the user must still have one membership.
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
public class LinkMembershipRefusedTest {
    /** A member number that is not the member's own: the server refuses it, the status screen says so and offers another link. */
    @Test
    public void anotherOwnersMembershipIsRefused() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Link Membership");
        app.waitFor(LinkMembershipActivity.class);
        app.type(R.id.memberNumberField, "9999999");
        app.type(R.id.memberNicknameField, "Joint");
        app.click(R.id.addMembershipButton);
        // A refused link still reaches LinkMembershipStatusActivity, and the failure is shown
        // there as text, not on the form.
        app.waitFor(LinkMembershipStatusActivity.class);
        app.waitForText("The membership could not be linked.");
        // One member on the server means the refused number added nothing.
        assertEquals(1, StandInServer.bank().user("demo").members.size());
    }
}
