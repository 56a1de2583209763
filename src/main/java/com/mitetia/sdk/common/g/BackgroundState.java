/*
 * On resume, moves to InactiveState; on the delayed stop event, moves to ForegroundState and ends
 * the session.
 */
package com.mitetia.sdk.common.g;

public class BackgroundState extends LifecycleStateAdapter {

    @Override
    public void onActive(LifecycleContext context) {
        context.setState(new InactiveState());
    }

    @Override
    public void onBackground(LifecycleContext context) {
        context.setState(new ForegroundState());
        context.endSession();
    }
}
