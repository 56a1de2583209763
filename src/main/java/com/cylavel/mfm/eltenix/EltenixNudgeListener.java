/*
 * Gives the nudge builder empty callbacks, so status and subscription results are ignored.
 */
package com.cylavel.mfm.eltenix;

import com.eltenix.nudge.d;

public class EltenixNudgeListener implements d.a, d.c {
    @Override
    public void a(int status) {

    }

    @Override
    public void a(Boolean subscribed, String nudgeType) {

    }
}
