/*
 * After sign-in settles, checks that the side drawer header shows the member's plan name and that
 * its wrapper is visible.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipPlanTest {
    @Test
    public void drawerHeaderShowsTheMembersPlan() {
        AppDriver app = AppDriver.signedIn();
        app.settle();
        TextView plan = app.view(R.id.drawerHeaderMembershipPlan);
        // demo's deposits: $3,952.12 + $8,126.75.
        assertEquals("Premier Membership", plan.getText().toString());
        // The wrapper's visibility is checked too, since the text could be set while its wrapper
        // stays hidden.
        assertEquals(android.view.View.VISIBLE, app.view(R.id.drawerHeaderMembershipPlanWrapper).getVisibility());
    }
}
