/*
 * On an activity start or resume, moves to InactiveState and then starts a new session; other
 * events are ignored.
 */
package com.mitetia.sdk.common.g;

public class ForegroundState extends LifecycleStateAdapter {

    @Override
    public void onForeground(LifecycleContext context)
    {
        context.setState(new InactiveState());
        context.startSession();
    }

    @Override
    public void onActive(LifecycleContext context)
    {
        context.setState(new InactiveState());
        context.startSession();
    }
}
