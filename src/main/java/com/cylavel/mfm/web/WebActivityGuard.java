/*
 * Tracks whether a web page screen has been opened since the back stack last held none. The first
 * runWhenIdle call runs its code at once and marks the guard busy. Later calls made while busy
 * clear cookies first and then run their code. A back-stack listener clears the flag and the
 * cookies once no WebPageActivity record remains.
 */
package com.cylavel.mfm.web;

import android.app.Activity;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.common.lang.Functions.Consumer2;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class WebActivityGuard {
    /**
     * Set by runWhenIdle and cleared only by the back-stack listener. There is a single injected
     * instance, so every caller shares this flag.
     */
    private boolean busy;

    @Inject
    private WebActivityGuard() {
        // Clears the busy state once no web page activity remains on the back stack
        ActivityBackstack.addListener(new Consumer2() {
            @Override
            public void accept(Object t) {
                resetIfNoWebPage((Activity) t);
            }

            public void resetIfNoWebPage(Activity t) {
                // The back stack is scanned only while busy, and any remaining WebPageActivity
                // keeps the flag set.
                if (WebActivityGuard.this.busy) {
                    for (ActivityRecord activityRecord : ActivityBackstack.getActiveRecords()) {
                        if (activityRecord.activityClass == WebPageActivity.class) {
                            return;
                        }
                    }
                    WebActivityGuard.this.busy = false;
                    AndroidUtils.clearCookies();
                }
            }
        });
    }

    void runWhenIdle(Runnable code) {
        if (busy) {
            // While busy, the code runs only after cookies are cleared, and the flag stays set.
            AndroidUtils.clearCookiesThen(code);
        } else {
            busy = true;
            code.run();
        }
    }
}
